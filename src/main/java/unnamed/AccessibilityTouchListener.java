/*
 * Reacts to touch-exploration changes for a Flutter accessibility bridge. When exploration turns
 * off, it leaves accessible navigation and ends any hover, then recomputes whether the host view
 * may skip drawing.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import io.flutter.view.AccessibilityBridge;

public final class AccessibilityTouchListener implements AccessibilityManager.TouchExplorationStateChangeListener {
	public final AccessibilityBridge bridge;
	public final AccessibilityManager accessibilityManager;

	public AccessibilityTouchListener(AccessibilityBridge bridge, AccessibilityManager accessibilityManager) {
		this.bridge = bridge;
		this.accessibilityManager = accessibilityManager;
	}

	public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
		AccessibilityBridge owner = this.bridge;
		// A released bridge is ignored, so no events reach a torn-down view.
		if (owner.isReleased) {
			return;
		}
		if (!touchExplorationEnabled) {
			owner.setAccessibleNavigation(false);
			// Sending the hover exit before clearing hoveredNode closes the hover that was last
			// reported.
			AccessibilityNodeState hoveredNode = owner.hoveredNode;
			if (hoveredNode != null) {
				owner.sendAccessibilityEvent(hoveredNode.id, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
				owner.hoveredNode = null;
			}
		}
		AccessibilityChangeHolder changeHolder = this.bridge.accessibilityChangeHolder;
		if (changeHolder != null) {
			boolean isEnabled = this.accessibilityManager.isEnabled();
			FlutterView hostView = (FlutterView) changeHolder.view;
			// Software rendering always keeps drawing on. Otherwise drawing is skipped only when
			// accessibility and touch exploration are both off.
			if (hostView.engine.renderer.jni.getIsSoftwareRenderingEnabled()) {
				hostView.setWillNotDraw(false);
			} else {
				hostView.setWillNotDraw(!isEnabled && !touchExplorationEnabled);
			}
		}
	}
}
