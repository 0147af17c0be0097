/*
 * On Android 8.0 and later, when the app may not install packages, it stores the file, callback
 * and URL in the activity's fields and opens the unknown-sources settings page for this package.
 * Otherwise it hands them straight to launchApkInstaller.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import media.onegroup.onepass.MainActivity;

// Runs on the UI thread once the APK is in the cache: installs it, or first asks for "install unknown apps".
public final class DownloadFinished implements Runnable {
    public final MainActivity activity;
    public final File file;
    public final MethodResult callback;
    public final String url;

    public DownloadFinished(MainActivity activity, File file, MethodResult callback, String url) {
        this.activity = activity;
        this.file = file;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void run() {
        // canRequestPackageInstalls exists only from API 26, so the version test comes first; on
        // older versions the installer is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            activity.apkFile = file;
            activity.updateCallback = callback;
            activity.fallbackUrl = url;
            // These fields are the only place the pending install is kept while the settings
            // screen is open.
            activity.installLaunched = true;
            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                    Uri.parse("package:" + activity.getPackageName()));
            // Request code 3204 tags this settings result when it comes back to the activity.
            activity.startActivityForResult(intent, 3204);
            // Returns without answering the callback here; it stays stored on the activity.
            return;
        }
        activity.launchApkInstaller(file, url, callback);
    }
}
