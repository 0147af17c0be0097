// Stand-in for FlutterSurfaceView's first-frame listener: below API 26 (mode 1) the hidden surface shows once Flutter draws.
package unnamed;

public final class SurfaceUpdateCallback implements FlutterUiDisplayListener {
    private final FlutterSurfaceCallback callback;
    private final int mode;

    public SurfaceUpdateCallback(FlutterSurfaceCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onFlutterUiNoLongerDisplayed() {
    }

    @Override
    public void onFlutterUiDisplayed() {
        if (mode == 1) {
            callback.view.setAlpha(1.0f);
        }
    }
}
