/*
 * Handles the legacy setDeprecatedStringList call by writing the encoded list under its key in the
 * legacy file through the store's task. It is written as a suspend function: it may pause while
 * the write runs and pick up where it left off when resumed.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import unnamed.FlutterEngine;
import unnamed.PreferencesStore;
import unnamed.SetStringListContinuation;

// SharedPreferencesApi, the legacy calls on the file FlutterSharedPreferences.
public final class SharedPreferencesApiRegistrar {
    public final PreferencesStore store;

    public SharedPreferencesApiRegistrar(PreferencesStore store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    public static void setUp(FlutterEngine engine, SharedPreferencesApiRegistrar api) {
        // Dart sends the arguments as [key, list].
        PigeonChannel.register(engine, "SharedPreferencesApi.setDeprecatedStringList", (args, done) ->
                api.setDeprecatedStringList((String) args.get(0), (List<String>) args.get(1), done));
    }

    // Stores list in the platform encoding; answers whether the file was written.
    public final Object setDeprecatedStringList(String key, List<String> list, Continuation cont) {
        SetStringListContinuation frame;
        // A frame of this method's own type whose label has its sign bit set is a resumption, so
        // the bit is cleared and the frame reused; any other continuation gets a fresh frame that
        // wraps it as the caller.
        if (cont instanceof SetStringListContinuation && (((SetStringListContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (SetStringListContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SetStringListContinuation(this, cont);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // The stored value is LIST_PREFIX followed by the list's platform encoding, the
                // form getPlatformEncodedStringList strips and decodes.
                String encoded = PreferencesStore.LIST_PREFIX + PreferencesStore.encodeList(list);
                // The label must be 1 before the task runs, so that a resumption lands in case 1
                // with commit's result.
                frame.label = 1;
                result = store.task.execute(
                        () -> store.open(PreferencesStore.LEGACY_FILE).edit().putString(key, encoded).commit(), frame);
                // A suspension is passed back to the caller; otherwise commit's Boolean is already
                // in result and is returned.
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return result;
    }
}
