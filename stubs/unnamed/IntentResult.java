// Stand-in for zxing-android-embedded's IntentResult: the scanner's answer.
package unnamed;

import android.content.Intent;

public final class IntentResult {
    public final String contents;

    public IntentResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
            String errorCorrectionLevel, String imagePath, Intent originalIntent) {
        // This stub keeps only the contents, while the library's class keeps every argument.
        this.contents = contents;
    }
}
