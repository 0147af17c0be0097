/*
 * Groups an Android activity with a listener, both fixed at construction, and a dialog handle that
 * is assigned later.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHolder {

    public ActivityHolder(final Activity activity, final Caller caller, final ActivityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    public final ActivityListener listener;
    public final Activity activity;
    public DialogHandle dialog;
}
