/*
 * Robolectric tests for the native method channel of MainActivity: device info, deep links, QR
 * scanning and item photos. call() clears the shared replies list, invokes a method and drains the
 * main looper, then returns the first reply, or "none" while the answer still waits on another
 * activity. answer() takes the next activity started for a result, checks its request code and
 * feeds it a result, then returns the newest reply. Error replies are recorded as "error:" plus
 * the code, so the assertions compare plain strings.
 */
package media.onegroup.onepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FlutterEngine;
import unnamed.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity shadow;
    /**
     * Filled by the MethodResult in call(); cleared at each call, and by hand before an answer so
     * that only the pending reply is read.
     */
    final List<Object> replies = new ArrayList<>();

    @Before
    public void start() {
        // The Android ID is set before the activity starts, so the reported device id is
        // "pos_a1b2".
        Settings.Secure.putString(resolver(), "android_id", "a1b2");
        // The launch intent carries a deep link, which getDeviceInfo reports as initialDeepLink.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("onepass://pass/42"))).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    android.content.ContentResolver resolver() {
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
    }

    Object call(String method, Object args) {
        replies.clear();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.invokeMethod("media.onegroup.onepass/native", method, args, new MethodResult() {
            public void success(Object result) { replies.add(result); }
            public void error(String code, String message, Object details) { replies.add("error:" + code); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // "none" tells a reply still waiting for an activity result apart from a real null reply.
        return replies.isEmpty() ? "none" : replies.get(0);
    }

    Object answer(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadow.receiveResult(started.intent, resultCode, data);
        // The last reply is taken because the result arrives after any earlier replies in the
        // list.
        return replies.isEmpty() ? "none" : replies.get(replies.size() - 1);
    }

    @Test
    public void deviceInfoGivesManifestVersionAndStartLinkOnce() {
        Map<?, ?> info = (Map<?, ?>) call("getDeviceInfo", null);
        assertEquals("pos_a1b2", info.get("deviceId"));
        assertEquals("1.2.0", info.get("appVersion"));
        assertEquals(35, info.get("sdkInt"));
        assertEquals("onepass://pass/42", info.get("initialDeepLink"));
        // The start link is handed out only once; a second getDeviceInfo no longer has it.
        assertNull(((Map<?, ?>) call("getDeviceInfo", null)).get("initialDeepLink"));
        assertEquals("notImplemented", call("unknownMethod", null));
    }

    @Test
    public void deepLinkGoesToListenerOrWaits() {
        List<Object> events = new ArrayList<>();
        // With no event listener yet, the new link is held and comes out through getDeviceInfo.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("onepass://pass/7")));
        assertEquals("onepass://pass/7", ((Map<?, ?>) call("getDeviceInfo", null)).get("initialDeepLink"));
        activity.getFlutterEngine().listen("media.onegroup.onepass/events", null, events::add);
        // Once a listener is on the events channel, a new link goes straight to it and isn't held,
        // so getDeviceInfo reports null afterwards.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("onepass://pass/8")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onepass://pass/8"), events);
        assertNull(((Map<?, ?>) call("getDeviceInfo", null)).get("initialDeepLink"));
    }

    @Test
    public void scanStartsScannerAndRepliesContents() {
        // No reply yet, since the scan answers only when the scanner activity returns.
        assertEquals("none", call("scanQrCode", null));
        Intent scan = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        assertTrue(scan.getBooleanExtra("BEEP_ENABLED", false));
        assertTrue(scan.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));
        assertTrue(scan.getStringExtra("PROMPT_MESSAGE").contains("QR"));
        // A second scan while the first is pending is turned away with BUSY at once.
        assertEquals("error:BUSY", call("scanQrCode", null));
        replies.clear();
        // RESULT_OK answers with the SCAN_RESULT extra, and a cancelled scan answers with null.
        assertEquals("PASS-1", answer(49374, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PASS-1")));
        call("scanQrCode", null);
        assertNull(answer(49374, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void photoRepliesCentreSquareAt160() {
        // The permission is granted first so the photo path goes straight to the camera lookup and
        // skips the permission request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // No activity handles IMAGE_CAPTURE yet, so the call fails with NO_CAMERA.
        assertEquals("error:NO_CAMERA", call("captureItemPhoto", null));
        ComponentName camera = new ComponentName("com.pos.camera", "com.pos.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        // The default category is added because implicit intents resolve only to filters that
        // carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        assertEquals("none", call("captureItemPhoto", null));
        assertEquals("error:BUSY", call("captureItemPhoto", null));
        replies.clear();
        // A 320 by 200 photo is cut to its centre square and scaled, so the decoded reply must be
        // 160 by 160.
        Bitmap photo = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        String reply = (String) answer(3201, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(reply.startsWith("data:image/jpeg;base64,"));
        // 23 is the length of the "data:image/jpeg;base64," prefix.
        byte[] jpeg = Base64.decode(reply.substring(23), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(160, decoded.getWidth());
        assertEquals(160, decoded.getHeight());
        call("captureItemPhoto", null);
        // A RESULT_OK with no "data" extra gives EMPTY_PHOTO, and a cancel gives null.
        assertEquals("error:EMPTY_PHOTO", answer(3201, Activity.RESULT_OK, new Intent()));
        call("captureItemPhoto", null);
        assertNull(answer(3201, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void photoAsksForCameraPermission() {
        // Without the camera permission, the call asks for it with request code 3202.
        call("captureItemPhoto", null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(3202, request.requestCode);
        // The denial (-1 is PackageManager.PERMISSION_DENIED) makes the pending call fail with
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(3202, request.requestedPermissions, new int[]{-1});
        assertEquals("error:PERMISSION_DENIED", replies.get(0));
    }
}
