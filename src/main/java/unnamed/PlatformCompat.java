/*
 * Thin wrappers over starting a named thread and over runtime permission calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class PlatformCompat {
    private PlatformCompat() {}

    public static Thread startThread(String name, Action action) {
        // The action's return value is dropped, and an exception thrown from it ends the thread.
        Thread thread = new Thread(action::call, name);
        thread.start();
        return thread;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer arrives later through the activity's permission callback, carrying this
        // request code.
        activity.requestPermissions(permissions, requestCode);
    }

    // 0 when granted, -1 when not.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
