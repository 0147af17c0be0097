// Stand-in for zxing-android-embedded's IntentIntegrator: starts the scanner activity by its intent action.
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ScanIntegrator {
    public static final int REQUEST_CODE = 49374;

    public final Activity activity;
    public Collection<String> desiredFormats;
    public final Map<String, Object> extras = new LinkedHashMap<>();

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public final void initiateScan() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (desiredFormats != null) intent.putExtra("SCAN_FORMATS", String.join(",", desiredFormats));
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            Object value = extra.getValue();
            // Only booleans keep their type in this stub, while the library also passes numbers
            // and bundles unconverted.
            if (value instanceof Boolean) intent.putExtra(extra.getKey(), (Boolean) value);
            else intent.putExtra(extra.getKey(), String.valueOf(value));
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
