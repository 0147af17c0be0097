// Stand-in for FlutterView's accessibility change listener: the view whose drawing follows the accessibility state.
package unnamed;

import android.view.View;

public final class AccessibilityChangeHolder {
    public final View view;

    public AccessibilityChangeHolder(View view) {
        this.view = view;
    }
}
