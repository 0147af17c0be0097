// Stand-in for Flutter's AccessibilityBridge: follows touch exploration for a FlutterView and sends its accessibility events.
package io.flutter.view;

import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import unnamed.AccessibilityChangeHolder;
import unnamed.AccessibilityNodeState;
import unnamed.AccessibilityTouchListener;
import unnamed.FlutterView;

/**
 * Registers only a touch-exploration listener, where Flutter's bridge also listens for
 * accessibility being turned on or off.
 */
public final class AccessibilityBridge {
    public boolean isReleased;
    public AccessibilityNodeState hoveredNode;
    public AccessibilityChangeHolder accessibilityChangeHolder;
    public boolean accessibleNavigation;
    private final FlutterView rootView;
    private final AccessibilityManager accessibilityManager;

    public AccessibilityBridge(FlutterView rootView, AccessibilityManager accessibilityManager) {
        this.rootView = rootView;
        this.accessibilityManager = accessibilityManager;
        this.accessibilityChangeHolder = new AccessibilityChangeHolder(rootView);
        accessibilityManager.addTouchExplorationStateChangeListener(new AccessibilityTouchListener(this, accessibilityManager));
    }

    public void setAccessibleNavigation(boolean accessibleNavigation) {
        this.accessibleNavigation = accessibleNavigation;
    }

    public void sendAccessibilityEvent(int virtualViewId, int eventType) {
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setPackageName(rootView.getContext().getPackageName());
        event.setSource(rootView, virtualViewId);
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            parent.requestSendAccessibilityEvent(rootView, event);
        }
    }
}
