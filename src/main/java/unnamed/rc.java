package unnamed;

import java.io.File;

import kotlin.Unit;

import media.onegroup.onepass.MainActivity;

// Deletes what a former update left in the cache (cacheDir/updates).
public final class rc implements Action {
    public final MainActivity activity;

    // The int is the variant tag its caller passes; this class has only one.
    public rc(int variant, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        File[] files = new File(activity.getCacheDir(), "updates").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return Unit.INSTANCE;
    }
}
