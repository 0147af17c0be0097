/*
 * Robolectric tests that send Pigeon messages through the running activity's Flutter engine to the
 * shared preferences plugin, then check both the replies and what Android's SharedPreferences
 * holds. The call helper encodes the argument list with the plugin codec, sends it on the channel
 * named by API plus the method, and pumps the main looper until the reply callback fires. A reply
 * is a list: one element on success, which is null for methods that return nothing, or code,
 * message and details on failure.
 */
package io.flutter.plugins.sharedpreferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import media.onegroup.onepass.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.PreferencesStore;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesTest {
    private static final String API = "dev.flutter.pigeon.shared_preferences_android.SharedPreferences";
    /**
     * The reply for a void call or a missing value: a one-element list holding null.
     */
    private static final List<Object> NONE = Collections.singletonList(null);
    private final SharedPreferencesCodec codec = SharedPreferencesCodec.INSTANCE;
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Sends [args] as Dart does and waits for the reply, which comes back after a background step.
    private List<?> call(String method, Object... args) throws InterruptedException {
        AtomicReference<List<?>> reply = new AtomicReference<>();
        // A null reply buffer means no handler took the channel, so it becomes ["no handler"] and
        // the assertion shows that instead of a null.
        activity.getFlutterEngine().send(API + method, codec.encodeMessage(Arrays.asList(args)),
                bytes -> reply.set(bytes == null ? List.of("no handler") : (List<?>) codec.decodeMessage(bytes)));
        // At most 1000 rounds of draining the main looper and sleeping 10 ms, about ten seconds,
        // because the plugin answers from a background thread and posts back; a reply that never
        // arrives is returned as null.
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    @Test
    public void jobsRunThroughTheChannels() throws Exception {
        // Options with a null file name write to the default preferences file, which the next
        // assertion reads.
        assertEquals(NONE, call("AsyncApi.setInt", "count", 7L, new SharedPreferencesPigeonOptions(null, false)));
        assertEquals(7L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("count", 0));
        // The Integer 5 is still stored as a long, as getLong on the "other" file shows.
        call("AsyncApi.setInt", "count", 5, new SharedPreferencesPigeonOptions("other", false));
        assertEquals(5L, activity.getSharedPreferences("other", 0).getLong("count", 0));

        // The older Api stores the list in the FlutterSharedPreferences file, so an AsyncApi
        // lookup with that file name finds it tagged PLATFORM_ENCODED and can then fetch it in
        // that form.
        assertEquals(List.of(true), call("Api.setDeprecatedStringList", "flutter.l", List.of("a", "b")));
        SharedPreferencesPigeonOptions legacy = new SharedPreferencesPigeonOptions("FlutterSharedPreferences", false);
        StringListResult found = (StringListResult) call("AsyncApi.getStringList", "flutter.l", legacy).get(0);
        assertEquals(StringListLookupResultType.PLATFORM_ENCODED, found.type);
        assertEquals(List.of(List.of("a", "b")), call("AsyncApi.getPlatformEncodedStringList", "flutter.l", legacy));
    }

    @Test
    public void lookupTellsHowTheValueIsStored() throws Exception {
        // commit writes synchronously, so all three values are in place before the first lookup.
        activity.getSharedPreferences("f", 0).edit().putString("json", PreferencesStore.JSON_LIST_PREFIX + "[\"x\"]")
                .putString("text", "hello").putLong("n", 1).commit();
        SharedPreferencesPigeonOptions f = new SharedPreferencesPigeonOptions("f", false);
        // A string that starts with JSON_LIST_PREFIX comes back without the prefix and tagged
        // JSON_ENCODED. A plain string gives no value and UNEXPECTED_STRING, and a missing key
        // gives a null result.
        assertEquals(Arrays.asList("[\"x\"]", StringListLookupResultType.JSON_ENCODED),
                ((StringListResult) call("AsyncApi.getStringList", "json", f).get(0)).toList());
        assertEquals(Arrays.asList(null, StringListLookupResultType.UNEXPECTED_STRING),
                ((StringListResult) call("AsyncApi.getStringList", "text", f).get(0)).toList());
        assertEquals(NONE, call("AsyncApi.getStringList", "absent", f));
        // A platform-encoded lookup of a JSON-tagged entry also yields null.
        assertEquals(NONE, call("AsyncApi.getPlatformEncodedStringList", "json", f));
        // A number under the key fails on the background thread and comes back as [code, message, details].
        assertEquals("ClassCastException", call("AsyncApi.getStringList", "n", f).get(0));
    }

    @Test
    public void codecCarriesThePluginTypes() {
        // One list holding each plugin type is encoded and decoded again; toList exposes each
        // object's fields in order so they can be compared.
        List<?> back = (List<?>) codec.decodeMessage(codec.encodeMessage(Arrays.asList(
                new SharedPreferencesPigeonOptions("f", true),
                new StringListResult("[]", StringListLookupResultType.JSON_ENCODED),
                StringListLookupResultType.UNEXPECTED_STRING)));
        assertEquals(Arrays.asList("f", true), ((SharedPreferencesPigeonOptions) back.get(0)).toList());
        assertEquals(Arrays.asList("[]", StringListLookupResultType.JSON_ENCODED), ((StringListResult) back.get(1)).toList());
        assertEquals(StringListLookupResultType.UNEXPECTED_STRING, back.get(2));
    }
}
