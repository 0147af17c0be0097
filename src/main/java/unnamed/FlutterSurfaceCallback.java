/*
 * Surface holder callback for a render view. Created, changed and destroyed events are forwarded
 * to a delegate, and async redraw requests wait until the Flutter renderer reports that it is
 * showing its UI. The frame and vsync callbacks are built around this object, and the vsync one
 * gets a mode chosen by API level.
 */
package unnamed;

import android.os.Build;
import android.view.SurfaceHolder;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class FlutterSurfaceCallback implements SurfaceHolder.Callback2 {
  public final SurfaceCallbackDelegate callback;
  public final CallbackRunnable frameCallback;
  public FlutterRenderer renderer;
  public final SurfaceUpdateCallback vsyncCallback;
  public final RenderSurfaceView view;

  public FlutterSurfaceCallback(SurfaceCallbackDelegate callback, RenderSurfaceView view, FlutterRenderer renderer) {
    this.frameCallback = new CallbackRunnable(3, this);
    this.vsyncCallback = new SurfaceUpdateCallback(this,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 : 1);
    this.callback = callback;
    this.renderer = renderer;
    this.view = view;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return;
    }
    // Below API 26 the view starts fully transparent.
    view.setAlpha(0.0f);
  }

  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    SurfaceCallbackDelegate delegate = this.callback;
    // A null delegate turns each lifecycle event into a no-op; the same check guards the created
    // and destroyed events.
    if (delegate == null) {
      return;
    }
    delegate.surfaceChanged(surfaceHolder, format, width, height);
  }

  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    SurfaceCallbackDelegate delegate = this.callback;
    if (delegate == null) {
      return;
    }
    delegate.surfaceCreated(surfaceHolder);
  }

  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    SurfaceCallbackDelegate delegate = this.callback;
    if (delegate == null) {
      return;
    }
    delegate.surfaceDestroyed(surfaceHolder);
  }

  /**
   * Left empty; only the async variant reacts to redraw requests.
   */
  public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
  }

  public void surfaceRedrawNeededAsync(SurfaceHolder surfaceHolder, Runnable startCallback) {
    FlutterRenderer currentRenderer = this.renderer;
    if (currentRenderer == null) {
      return;
    }
    // startCallback is wrapped in a RedrawCallback listener registered on the renderer; with no
    // renderer, this method returns without ever calling startCallback.
    currentRenderer.addIsDisplayingFlutterUiListener(new RedrawCallback(this, startCallback));
  }
}
