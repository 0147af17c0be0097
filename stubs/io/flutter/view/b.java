// Stand-in for Flutter's AccessibilityBridge: follows touch exploration for a FlutterView and sends its accessibility events.
package io.flutter.view;

import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import unnamed.AccessibilityChangeHolder;
import unnamed.AccessibilityNodeState;
import unnamed.AccessibilityTouchListener;
import unnamed.FlutterView;

public final class b {
    public boolean t;
    public AccessibilityNodeState o;
    public AccessibilityChangeHolder r;
    public boolean accessibleNavigation;
    private final FlutterView rootView;
    private final AccessibilityManager accessibilityManager;

    public b(FlutterView rootView, AccessibilityManager accessibilityManager) {
        this.rootView = rootView;
        this.accessibilityManager = accessibilityManager;
        this.r = new AccessibilityChangeHolder(rootView);
        accessibilityManager.addTouchExplorationStateChangeListener(new AccessibilityTouchListener(this, accessibilityManager));
    }

    public void j(boolean accessibleNavigation) {
        this.accessibleNavigation = accessibleNavigation;
    }

    public void g(int virtualViewId, int eventType) {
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
