/*
 * Runs as an Action whose call() deletes every entry listed in the updates folder under the
 * activity's cache directory and then returns Unit.
 */
package unnamed;

import java.io.File;

import kotlin.Unit;

import media.onegroup.onepass.MainActivity;

// Deletes what a former update left in the cache (cacheDir/updates).
public final class UpdateCacheCleanup implements Action {
    public final MainActivity activity;

    public UpdateCacheCleanup(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        File[] files = new File(activity.getCacheDir(), "updates").listFiles();
        // listFiles gives null when the folder is missing or can't be listed, so in that case
        // nothing is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return Unit.INSTANCE;
    }
}
