/*
 * Registers the shared_preferences Pigeon channels on the engine, giving the async and legacy APIs
 * one PreferencesStore built from the engine's context, so both kinds of call go through the same
 * store.
 */
package io.flutter.plugins;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import unnamed.FlutterEngine;
import unnamed.PreferencesStore;

// Flutter's generated list of the app's plugins: shared_preferences is the one.
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(FlutterEngine engine) {
        PreferencesStore store = new PreferencesStore(engine.context);
        SharedPreferencesAsyncApiRegistrar.setUp(engine, new SharedPreferencesAsyncApiRegistrar(store));
        SharedPreferencesApiRegistrar.setUp(engine, new SharedPreferencesApiRegistrar(store));
    }
}
