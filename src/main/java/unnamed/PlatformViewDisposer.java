/*
 * Acts as a one-shot listener for the first displayed Flutter frame. It unregisters itself, runs
 * the release callback, and then, unless the view's render surface is the platform view layer
 * itself, detaches that layer, closes its reader and removes it from the view.
 */
package unnamed;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public final class PlatformViewDisposer implements FlutterUiDisplayListener {
	public final Runnable releaseCallback;
	public final FlutterView flutterView;
	public final FlutterRenderer renderer;

	public PlatformViewDisposer(
			FlutterView flutterView,
			FlutterRenderer renderer,
			Runnable releaseCallback) {
		this.flutterView = flutterView;
		this.renderer = renderer;
		this.releaseCallback = releaseCallback;
	}

	@Override
	public final void onFlutterUiNoLongerDisplayed() {}

	@Override
	public final void onFlutterUiDisplayed() {
		// Removing itself first means later frames do not repeat the release.
		this.renderer.removeIsDisplayingFlutterUiListener(this);
		this.releaseCallback.run();
		FlutterView flutterView = this.flutterView;
		if (flutterView.renderSurface instanceof PlatformViewLayer) {
			return;
		}
		PlatformViewLayer platformViewLayer = flutterView.platformViewLayer;
		if (platformViewLayer != null) {
			platformViewLayer.detach();
			PlatformViewLayer platformViewLayer2 = flutterView.platformViewLayer;
			if (platformViewLayer2 != null) {
				platformViewLayer2.reader.close();
				flutterView.removeView(flutterView.platformViewLayer);
				flutterView.platformViewLayer = null;
			}
		}
	}
}
