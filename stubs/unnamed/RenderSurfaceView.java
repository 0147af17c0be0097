// Stand-in for Flutter's FlutterSurfaceView: the SurfaceView Flutter renders into.
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class RenderSurfaceView extends SurfaceView {
    public RenderSurfaceView(Context context, FlutterRenderer renderer) {
        super(context);
        FlutterSurfaceCallback callback = new FlutterSurfaceCallback(new SurfaceCallbackDelegate(renderer), this, renderer);
        getHolder().addCallback(callback);
        // This stub listens from construction, while Flutter's view starts listening only when
        // attached to a renderer.
        renderer.addIsDisplayingFlutterUiListener(callback.vsyncCallback);
    }
}
