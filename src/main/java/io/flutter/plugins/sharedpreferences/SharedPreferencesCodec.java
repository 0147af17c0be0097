package io.flutter.plugins.sharedpreferences;

// The Pigeon channels' codec: the standard codec plus the plugin's three types (all in a).
public final class SharedPreferencesCodec extends a {
    public static final SharedPreferencesCodec INSTANCE = new SharedPreferencesCodec();
}
