package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {
	public final io.flutter.view.b bridge;
	public final AccessibilityManager accessibilityManager;

	public AccessibilityTouchListener(io.flutter.view.b bridge, AccessibilityManager accessibilityManager) {
		this.bridge = bridge;
		this.accessibilityManager = accessibilityManager;
	}

	public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
		io.flutter.view.b owner = this.bridge;
		if (owner.t) {
			return;
		}
		if (!touchExplorationEnabled) {
			owner.j(false);
			AccessibilityNodeState hoveredNode = owner.o;
			if (hoveredNode != null) {
				owner.g(hoveredNode.id, 256);
				owner.o = null;
			}
		}
		AccessibilityChangeHolder changeHolder = this.bridge.r;
		if (changeHolder != null) {
			boolean isEnabled = this.accessibilityManager.isEnabled();
			FlutterView hostView = (FlutterView) changeHolder.view;
			if (hostView.engine.renderer.jni.getIsSoftwareRenderingEnabled()) {
				hostView.setWillNotDraw(false);
			} else {
				hostView.setWillNotDraw(!isEnabled && !touchExplorationEnabled);
			}
		}
	}
}
