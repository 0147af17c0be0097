// Stand-in for Flutter's FlutterView: the engine's view, holding its render surface, platform-view image layer and accessibility bridge.
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import io.flutter.view.AccessibilityBridge;

public final class FlutterView extends FrameLayout {
    public final FlutterEngine engine;
    public final AccessibilityBridge accessibilityBridge;
    public View renderSurface;
    public PlatformViewLayer platformViewLayer;
    private View previousRenderSurface;

    public FlutterView(Context context, FlutterEngine engine) {
        super(context);
        this.engine = engine;
        renderSurface = new RenderSurfaceView(context, engine.renderer);
        addView(renderSurface);
        accessibilityBridge = new AccessibilityBridge(this,
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE));
    }

    // While a platform view shows, Flutter's frames go to an image layer above it.
    public void convertToImageView() {
        if (previousRenderSurface != null) {
            return;
        }
        platformViewLayer = new PlatformViewLayer(getContext(), Math.max(1, getWidth()), Math.max(1, getHeight()));
        addView(platformViewLayer);
        previousRenderSurface = renderSurface;
        renderSurface = platformViewLayer;
    }

    // Back to the surface; the image layer goes once Flutter shows a frame there.
    public void revertImageView(Runnable onDone) {
        if (previousRenderSurface == null) {
            return;
        }
        renderSurface = previousRenderSurface;
        previousRenderSurface = null;
        engine.renderer.addIsDisplayingFlutterUiListener(new PlatformViewDisposer(this, engine.renderer, onDone));
    }
}
