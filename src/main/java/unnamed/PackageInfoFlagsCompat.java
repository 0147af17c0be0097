/*
 * Wraps flag value 0, asking for no extra package info, in the typed flags object that
 * PackageManager takes from API 33.
 */
package unnamed;

import android.content.pm.PackageManager;

public final class PackageInfoFlagsCompat {
    private PackageInfoFlagsCompat() {}

    public static PackageManager.PackageInfoFlags defaultFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }
}
