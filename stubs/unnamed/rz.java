// Stand-in for zxing-android-embedded's IntentResult: the scanner's answer; b holds the contents.
package unnamed;

import android.content.Intent;

public final class rz {
    public final Object b;

    public rz(String contents, String formatName, byte[] rawBytes, Integer orientation,
            String errorCorrectionLevel, String imagePath, Intent originalIntent) {
        this.b = contents;
    }
}
