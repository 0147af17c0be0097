package io.flutter.plugins.sharedpreferences;

import java.util.Arrays;
import java.util.List;

// Which file a call works on (the default file when fileName is null). There is no DataStore here, so
// useDataStore is carried but every call uses the SharedPreferences file.
public final class SharedPreferencesPigeonOptions {
    public final String fileName;
    public final boolean useDataStore;

    public SharedPreferencesPigeonOptions(String fileName, boolean useDataStore) {
        this.fileName = fileName;
        this.useDataStore = useDataStore;
    }

    public final List<Object> toList() {
        return Arrays.asList(fileName, useDataStore);
    }
}
