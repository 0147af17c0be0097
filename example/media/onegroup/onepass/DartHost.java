// The start: plays the Flutter host's Dart side and the POS's devices around MainActivity under Robolectric.
package media.onegroup.onepass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FlutterEngine;
import unnamed.MethodResult;

/**
 * Runs as one Robolectric test that keeps MainActivity alive and takes commands from standard
 * input, one per line. Each event is answered with a line holding a keyword and then JSON, so
 * another process can script the app's Dart side and devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DartHost {
    /**
     * The method channel that "call" commands invoke on the engine.
     */
    static final String NATIVE = "media.onegroup.onepass/native";
    /**
     * The event channel that "listen" subscribes to.
     */
    static final String EVENTS = "media.onegroup.onepass/events";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    FlutterEngine engine;
    /**
     * Calls sent to the engine whose reply has not come back yet. It is raised before each "call"
     * or "pigeon" send and lowered once by whichever reply callback runs, so "wait" can report how
     * many are still outstanding.
     */
    int pending;
    /**
     * Set by "leave" so that "back" does not pause and stop an activity that is already stopped.
     */
    boolean stopped;
    /**
     * The permission request already answered. The shadow keeps returning its last request, so
     * this stops the same request from being answered twice.
     */
    ShadowActivity.PermissionsRequest answered;

    /**
     * Lets the runner start as a plain program; the exit status is 0 only when the test passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(DartHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Devices are set up before the activity is built, so the android_id, camera app and
        // bonded devices are in place when MainActivity is created.
        Devices.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        // Lets work queued during start-up finish before "ready" tells the driver it may send
        // commands.
        settle();
        System.out.println("ready " + json(activity.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // Reads until end of input. Blank lines and lines starting with # are skipped, and any
        // exception from a command is printed as "failed", so one bad line does not end the run.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Splits off only the command word, so "call save [1, 2]" gives name "call" and rest
            // "save [1, 2]".
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1].trim() : "";
            try {
                command(words[0], rest);
            } catch (Exception error) {
                System.out.println("failed " + json(String.valueOf(error)));
            }
        }
    }

    void command(String name, String rest) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        switch (name) {
            // Rest is a method name, optionally followed by one JSON value that becomes its
            // arguments as Maps, Lists and plain values; without the JSON the arguments are null.
            case "call": {
                String[] parts = rest.split(" ", 2);
                Object args = parts.length > 1 ? fromJson(new JSONTokener(parts[1]).nextValue()) : null;
                // Each sticker print gets a freshly armed printer socket, since the app closes the
                // shared one after a print.
                if (parts[0].equals("printAdhesiveSticker")) Devices.armSocket();
                pending++;
                engine.invokeMethod(NATIVE, parts[0], args, new Printer(parts[0]));
                settle();
                break;
            }
            case "pigeon": {
                String[] parts = rest.split(" ", 2);
                // A bare API name gets the shared_preferences prefix, so
                // "SharedPreferencesAsyncApi.setInt" reaches the channel PigeonChannel registered;
                // a full "dev." name is used as given.
                String channel = parts[0].startsWith("dev.") ? parts[0] : "dev.flutter.pigeon.shared_preferences_android." + parts[0];
                // Options maps in the arguments become SharedPreferencesPigeonOptions, so the
                // codec sends them as its own type.
                Object args = parts.length > 1 ? Devices.pigeonValue(fromJson(new JSONTokener(parts[1]).nextValue())) : null;
                pending++;
                // The reply is decoded with the same codec and printed whole, showing either the
                // one-element result list or the three-element error list.
                engine.send(channel, Devices.CODEC.encodeMessage(args), reply -> {
                    pending--;
                    System.out.println("pigeon " + json(reply == null ? null : Devices.CODEC.decodeMessage(reply)));
                });
                settle();
                break;
            }
            case "listen":
                // Events are printed as the engine delivers them; this command does not settle the
                // looper itself.
                engine.listen(EVENTS, null, event -> System.out.println("event " + json(event)));
                System.out.println("listening " + json(EVENTS));
                break;
            case "intent":
                // Delivers rest as the data URI of an ACTION_VIEW intent through the controller's
                // newIntent, then lets the app react.
                controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                settle();
                break;
            case "permission": {
                // Answers the most recent permission request, and only if it has not been answered
                // already.
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request == null || request == answered) {
                    System.out.println("failed " + json("no permission request"));
                    break;
                }
                // A zero-filled array grants every permission, and "yes" also grants them on the
                // application so later permission checks agree; any other word fills -1, which
                // denies them all.
                int[] grants = new int[request.requestedPermissions.length];
                if (rest.equals("yes")) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                else java.util.Arrays.fill(grants, -1);
                answered = request;
                // The activity's own result path: it clears its pending request and calls onRequestPermissionsResult.
                answer(request.requestCode, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
                break;
            }
            case "scan":
            case "scan-cancel":
                // Both answer the activity started with request code 49374. "scan" returns rest
                // under SCAN_RESULT, and "scan-cancel" sends no data, which answer() turns into
                // RESULT_CANCELED.
                answer(49374, name.equals("scan") ? new Intent().putExtra("SCAN_RESULT", rest) : null);
                break;
            case "photo": {
                // Rest is "WIDTH HEIGHT": for example, "64 48" gives a 64 by 48 bitmap of one
                // colour, returned in the "data" extra to request code 3201.
                String[] size = rest.split(" ");
                Bitmap bitmap = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(200, 60, 40));
                answer(3201, new Intent().putExtra("data", bitmap));
                break;
            }
            case "photo-cancel":
                answer(3201, null);
                break;
            case "installs":
                // Rest "yes" lets the app request package installs and any other word forbids it;
                // the chosen setting is echoed back.
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(rest.equals("yes"));
                System.out.println("installs " + json(rest.equals("yes")));
                break;
            case "leave":
                // Takes the activity to the background; "back" later brings it to the front again.
                controller.pause().stop();
                stopped = true;
                System.out.println("left " + json(activity.getPackageName()));
                break;
            case "back":
                // Stops the activity first unless "leave" already did. An activity waiting under
                // request code 3204 is taken off the queue and cancelled before the restart, so
                // the app sees that request end as it returns.
                if (!stopped) controller.pause().stop();
                ShadowActivity.IntentForResult settings = shadow.peekNextStartedActivityForResult();
                if (settings != null && settings.requestCode == 3204) {
                    shadow.getNextStartedActivityForResult();
                    shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
                }
                // Restart then resume replays the foreground callbacks, and settle lets any work
                // they start finish.
                controller.restart().resume();
                stopped = false;
                settle();
                break;
            case "key": {
                // Rest is a key code. A down and an up event are both sent, and the report then
                // shows whether the engine says Dart handles keys and whether the activity began
                // finishing.
                int code = Integer.parseInt(rest);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                settle();
                Map<String, Object> key = new LinkedHashMap<>();
                key.put("code", code);
                key.put("handledByDart", engine.dartHandlesKeys);
                key.put("activityFinishing", activity.isFinishing());
                System.out.println("key " + json(key));
                break;
            }
            case "internal":
                // "internal on" binds the internal printer service; any other word prints what
                // that service has received so far.
                if (rest.equals("on")) Devices.internalOn(RuntimeEnvironment.getApplication());
                else System.out.println("internal " + json(Devices.printed(Devices.internalReceived())));
                break;
            case "printer":
                System.out.println("printer " + json(Devices.printed(Devices.bluetoothReceived())));
                break;
            case "wait":
                // Reports how many sent calls are still unanswered after settling.
                settle();
                System.out.println("idle " + json(pending));
                break;
            case "started": {
                // Peeks without consuming, so the same started intent is shown again until
                // something takes it off the queue; it prints as an intent URI, or as null.
                Intent next = shadow.peekNextStartedActivity();
                System.out.println("started " + json(next == null ? null : next.toUri(0)));
                break;
            }
            default:
                System.out.println("unknown " + json(name));
        }
    }

    // Answers the activity that the app started for a result with this request code.
    void answer(int requestCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
        // Entries for other request codes are taken off and dropped while searching, so only the
        // first matching one is answered and any before it are lost.
        while (started != null && started.requestCode != requestCode) {
            shadow.getNextStartedActivityForResult();
            started = shadow.peekNextStartedActivityForResult();
        }
        if (started == null) {
            System.out.println("failed " + json("nothing is waiting for a result"));
            return;
        }
        shadow.getNextStartedActivityForResult();
        // Null data means a cancel; any intent is delivered as RESULT_OK together with that
        // intent.
        shadow.receiveResult(started.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        settle();
    }

    // Runs the main looper until the app's background threads are done.
    void settle() {
        // Waits at most 60 seconds, so a worker thread that never ends makes the loop stop at the
        // deadline instead of hanging the run.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Finishes only when no worker thread is alive and the looper has nothing left, since
            // a worker may post back to the main thread after the looper last ran empty.
            if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and skips the final idle.
                return;
            }
        }
        // One last idle runs anything posted after the final check or at the timeout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks live threads by name: any thread whose name starts with "1pass-" or is exactly
     * "shared_preferences" counts as busy.
     */
    static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && (thread.getName().startsWith("1pass-") || thread.getName().equals("shared_preferences"))) return true;
        }
        return false;
    }

    /**
     * The reply callback for one "call"; each outcome lowers pending once and prints one line.
     */
    final class Printer implements MethodResult {
        /**
         * Used only to name the method in a notImplemented line.
         */
        final String method;

        Printer(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            pending--;
            System.out.println("reply " + json(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            pending--;
            // The error is printed as an object with code, message and details, in that order.
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", code);
            error.put("message", message);
            error.put("details", details);
            System.out.println("error " + json(error));
        }

        @Override
        public void notImplemented() {
            pending--;
            System.out.println("notImplemented " + json(method));
        }
    }

    /**
     * Turns parsed JSON into the plain values the channels take, recursively. Objects become
     * LinkedHashMaps in key iteration order, arrays become ArrayLists and JSON null becomes Java
     * null; strings, numbers and booleans pass through unchanged.
     */
    static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        if (value == JSONObject.NULL) return null;
        return value;
    }

    /**
     * Renders a value as one line of JSON with slashes unescaped, so "a/b" prints as "a/b" rather
     * than "a\/b"; a value that fails to convert prints its String.valueOf text instead.
     */
    static String json(Object value) {
        try {
            return String.valueOf(JSONObject.wrap(plain(value))).replace("\\/", "/");
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * Makes a value writable by org.json. Null becomes JSON null, maps become objects with string
     * keys, lists and non-byte arrays become arrays, and enums become their names.
     */
    static Object plain(Object value) throws Exception {
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) object.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) array.put(plain(item));
            return array;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray() && !(value instanceof byte[])) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) array.put(plain(Array.get(value, i)));
            return array;
        }
        try {
            // Any other object with a public toList(), such as the plugin's options and result
            // types, is printed through that list. Objects without one stay as numbers or booleans
            // or become their string text, which is how a byte[] ends up.
            return plain(value.getClass().getMethod("toList").invoke(value));
        } catch (NoSuchMethodException e) {
            return value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
        }
    }
}
