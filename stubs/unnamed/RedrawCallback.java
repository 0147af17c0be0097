// Stand-in for FlutterSurfaceView's redraw listener: on Flutter's next frame it runs the redraw's callback once.
package unnamed;

public final class RedrawCallback implements FlutterUiDisplayListener {
    private final FlutterSurfaceCallback callback;
    private final Runnable drawFinished;

    public RedrawCallback(FlutterSurfaceCallback callback, Runnable drawFinished) {
        this.callback = callback;
        this.drawFinished = drawFinished;
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
    }

    @Override
    public void onFlutterUiDisplayed() {
        callback.renderer.removeIsDisplayingFlutterUiListener(this);
        drawFinished.run();
    }
}
