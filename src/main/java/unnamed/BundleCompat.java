package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class BundleCompat {
    private BundleCompat() {}

    // The camera's "data" bitmap, read the API 33 way.
    public static Bitmap getDataBitmap(Bundle extras) {
        return extras.getParcelable("data", Bitmap.class);
    }
}
