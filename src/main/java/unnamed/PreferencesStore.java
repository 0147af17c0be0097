/*
 * Opens SharedPreferences files for the plugin, writes a long through a coroutine that hands the
 * commit to SuspendingTask, and converts string lists to and from a Base64 string of a serialized
 * ArrayList.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

// The plugin's SharedPreferences files and how a string list is kept in one string.
public final class PreferencesStore {
    // A list is LIST_PREFIX + Base64 of a serialized ArrayList, or JSON_LIST_PREFIX + JSON. These are the
    // prefixes the published plugin and its Dart side use, so values already stored by them stay readable.
    public static final String LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    /**
     * The JSON form adds a single "!", so a value that starts with JSON_LIST_PREFIX also starts
     * with LIST_PREFIX, and only the longer check tells them apart.
     */
    public static final String JSON_LIST_PREFIX = LIST_PREFIX + "!";
    public static final String LEGACY_FILE = "FlutterSharedPreferences";

    public final Context context;
    /**
     * One task object serves every suspending read and write of this store.
     */
    public final SuspendingTask task = new SuspendingTask();

    public PreferencesStore(Context context) {
        this.context = context;
    }

    // The named file, or the app's default one.
    public final SharedPreferences open(String fileName) {
        // A null name selects the app's default file; any other name opens a private file of that
        // name.
        return fileName == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Coroutine state machine: the first entry builds a SetIntContinuation frame, starts the
     * commit and returns COROUTINE_SUSPENDED; on resume the same method is reentered with that
     * frame at label 1 and returns Unit.
     */
    public final Object setInt(String key, long value, SharedPreferencesPigeonOptions options, Continuation cont) {
        SetIntContinuation frame;
        // The sign bit of label marks a resume of this frame; it is cleared before the switch, so
        // a caller's own continuation is not taken for this frame.
        if (cont instanceof SetIntContinuation && (((SetIntContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (SetIntContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SetIntContinuation(this, cont);
        }
        Object result = frame.result;
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                // Label 0 has no earlier result; throwOnFailure only rethrows a failure passed in.
                ResultKt.throwOnFailure(result);
                frame.label = 1;
                // The commit runs on the background thread and stores value as a long; if execute
                // finishes without suspending, the method falls through and returns Unit at once.
                if (task.execute(() -> open(options.fileName).edit().putLong(key, value).commit(), frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // Resumed: rethrows any failure from the background commit.
                ResultKt.throwOnFailure(result);
                break;
            default:
                // Any other label means the frame was resumed out of order.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }

    /**
     * Copying into an ArrayList means the serialized class is ArrayList whatever list type came
     * in; NO_WRAP keeps the Base64 on one line.
     */
    public static String encodeList(List<String> list) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(list));
        } catch (IOException e) {
            // An IOException here is rethrown unchecked as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    @SuppressWarnings("unchecked")
    public static List<String> decodeList(String encoded) {
        // Reverses encodeList: Base64 decoding first, then Java deserialization.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)))) {
            // The cast is unchecked; the elements are not verified to be Strings until they are
            // read.
            return (List<String>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Corrupt data or an unknown class becomes IllegalArgumentException, the same type
            // Base64.decode throws on bad input.
            throw new IllegalArgumentException(e);
        }
    }
}
