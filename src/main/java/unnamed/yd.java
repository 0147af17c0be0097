package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class yd {
    private yd() {}

    // The camera's "data" bitmap, read the API 33 way.
    public static Bitmap h(Bundle extras) {
        return extras.getParcelable("data", Bitmap.class);
    }
}
