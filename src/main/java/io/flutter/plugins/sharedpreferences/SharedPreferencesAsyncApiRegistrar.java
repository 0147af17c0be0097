/*
 * Serves three async-API calls, each naming a preferences file through its options. setInt goes
 * straight to the store. The two string-list readers are suspend functions that read the raw
 * string on the store's task and then classify or decode it by its prefix. Each reader keeps what
 * the task read in its frame, so the same code finishes whether the task answered at once or
 * resumed it later.
 */
package io.flutter.plugins.sharedpreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import unnamed.CapturedValue;
import unnamed.FlutterEngine;
import unnamed.GetStringListContinuation;
import unnamed.PendingCall;
import unnamed.PlatformStringListContinuation;
import unnamed.PreferencesStore;

// SharedPreferencesAsyncApi: the calls Dart makes with options naming the file.
public final class SharedPreferencesAsyncApiRegistrar {
    public final PreferencesStore store;

    public SharedPreferencesAsyncApiRegistrar(PreferencesStore store) {
        this.store = store;
    }

    public static void setUp(FlutterEngine engine, SharedPreferencesAsyncApiRegistrar api) {
        // Arguments arrive as [key, value, options]; the value may be any Number and is widened to
        // long.
        PigeonChannel.register(engine, "SharedPreferencesAsyncApi.setInt", (args, done) -> api.store.setInt(
                (String) args.get(0), ((Number) args.get(1)).longValue(), (SharedPreferencesPigeonOptions) args.get(2), done));
        // Both readers take [key, options].
        PigeonChannel.register(engine, "SharedPreferencesAsyncApi.getStringList", (args, done) ->
                api.getStringList((String) args.get(0), (SharedPreferencesPigeonOptions) args.get(1), done));
        PigeonChannel.register(engine, "SharedPreferencesAsyncApi.getPlatformEncodedStringList", (args, done) ->
                api.getPlatformEncodedStringList((String) args.get(0), (SharedPreferencesPigeonOptions) args.get(1), done));
    }

    // How the list under key is stored; null when the key is absent.
    public final Object getStringList(String key, SharedPreferencesPigeonOptions options, Continuation cont) {
        GetStringListContinuation frame;
        // Same resumption check as the legacy setter: a frame of this type whose label has its
        // sign bit set is continued, and anything else is wrapped in a new frame.
        if (cont instanceof GetStringListContinuation && (((GetStringListContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (GetStringListContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new GetStringListContinuation(this, cont);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        PendingCall call;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                call = new PendingCall(store, options.fileName, key);
                // The call is kept in the frame so that case 1 still has it after a resumption.
                frame.call = call;
                frame.label = 1;
                if (store.task.execute(call, frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                call = frame.call;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Example: a stored JSON_LIST_PREFIX + "[\"a\"]" gives JSON_ENCODED with "[\"a\"]",
        // LIST_PREFIX + anything else gives PLATFORM_ENCODED with no list, and any other string
        // gives UNEXPECTED_STRING.
        String value = call.value;
        if (value == null) {
            return null;
        }
        // The JSON prefix is tested first, so a value carrying it is never reported as platform
        // encoded even if it also begins with LIST_PREFIX.
        if (value.startsWith(PreferencesStore.JSON_LIST_PREFIX)) {
            return new StringListResult(value.substring(PreferencesStore.JSON_LIST_PREFIX.length()), StringListLookupResultType.JSON_ENCODED);
        }
        return new StringListResult(null, value.startsWith(PreferencesStore.LIST_PREFIX)
                ? StringListLookupResultType.PLATFORM_ENCODED : StringListLookupResultType.UNEXPECTED_STRING);
    }

    // The list under key when it is stored in the platform encoding, else null.
    public final Object getPlatformEncodedStringList(String key, SharedPreferencesPigeonOptions options, Continuation cont) {
        PlatformStringListContinuation frame;
        if (cont instanceof PlatformStringListContinuation && (((PlatformStringListContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (PlatformStringListContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new PlatformStringListContinuation(this, cont);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        CapturedValue captured;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // The read lands in a box held by the frame, because the task's lambda cannot
                // assign a local and a resumed call needs the value after this invocation's locals
                // are gone.
                final CapturedValue box = new CapturedValue();
                captured = box;
                frame.captured = box;
                frame.label = 1;
                if (store.task.execute(() -> {
                    box.element = store.open(options.fileName).getString(key, null);
                    return Unit.INSTANCE;
                }, frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                captured = frame.captured;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        String value = (String) captured.element;
        // Returns null for an absent key, for a string without LIST_PREFIX, or for a JSON-encoded
        // list; only a platform-encoded value is decoded, once its prefix is cut off.
        if (value == null || !value.startsWith(PreferencesStore.LIST_PREFIX) || value.startsWith(PreferencesStore.JSON_LIST_PREFIX)) {
            return null;
        }
        return PreferencesStore.decodeList(value.substring(PreferencesStore.LIST_PREFIX.length()));
    }
}
