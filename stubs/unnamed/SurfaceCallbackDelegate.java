// Stand-in for FlutterSurfaceView's surface callback: tells the renderer about the surface's life.
package unnamed;

import android.view.SurfaceHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class SurfaceCallbackDelegate {
    private final FlutterRenderer renderer;

    public SurfaceCallbackDelegate(FlutterRenderer renderer) {
        this.renderer = renderer;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is ignored here; FlutterSurfaceView passes the holder's surface to the
        // renderer.
        renderer.startRendering();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        renderer.surfaceChanged(width, height);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        renderer.stopRendering();
    }
}
