/*
 * Answers method-channel calls for the activity held in owner: QR scanning, sticker printing,
 * device info, bonded printer listing, APK download and photo capture. Calls that finish later
 * park their MethodResult in an activity field and answer BUSY while that field is set, or hand
 * the result to a task on a named background thread. Unknown method names fall through to
 * notImplemented. The same class also answers key-event replies; there owner is a handler of this
 * class whose own owner receives the result, so the owner's type must match the path that is used.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import media.onegroup.onepass.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeMethodChannelHandler
		implements MethodCallHandler, KeyEventHandler {
	public final Object owner;

	public NativeMethodChannelHandler(Object owner) {
		this.owner = owner;
	}

	@Override
	public void onMethodCall(MethodCall call, MethodResult result) {
		MainActivity activity = (MainActivity) this.owner;
		String method = call.method;
		switch (method) {
			case "scanQrCode":
				// Only one scan may be pending. The callback is stored before the scan starts and
				// cleared again if starting throws, so a failed launch does not leave later calls
				// answering BUSY.
				if (activity.scanCallback != null) {
					result.error("BUSY", "Ya hay un escaneo QR en curso", null);
					return;
				}
				activity.scanCallback = result;
				try {
					ScanIntegrator integrator = new ScanIntegrator(activity);
					integrator.desiredFormats = Arrays.asList("QR_CODE");
					integrator.extras.put("PROMPT_MESSAGE", "Escanea el pase QR 1pass del asistente");
					integrator.extras.put("BEEP_ENABLED", Boolean.TRUE);
					integrator.extras.put("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);
					integrator.initiateScan();
				} catch (Exception e) {
					activity.scanCallback = null;
					result.error("QR_ERROR", e.getMessage(), null);
				}
				return;
			case "printAdhesiveSticker":
				Object args = call.arguments;
				// Missing or non-map arguments are treated as an empty map, so every field takes
				// its default.
				Map m = args instanceof Map ? (Map) args : null;
				if (m == null) m = EmptyMaps.INSTANCE;
				Object addressRaw = m.get("printerAddress");
				// The printer address has no default and may stay null.
				String address = addressRaw instanceof String ? (String) addressRaw : null;
				Object storeNameRaw = m.get("storeName");
				String storeName = storeNameRaw instanceof String ? (String) storeNameRaw : null;
				if (storeName == null) storeName = "1PASS EVENTO";
				Object accountCodeRaw = m.get("accountCode");
				String accountCode = accountCodeRaw instanceof String ? (String) accountCodeRaw : null;
				if (accountCode == null) accountCode = "P9K2M4X7Q";
				Object holderLabelRaw = m.get("holderLabel");
				String holderLabel = holderLabelRaw instanceof String ? (String) holderLabelRaw : null;
				if (holderLabel == null) holderLabel = "ASISTENTE";
				Object qrContentRaw = m.get("qrContent");
				String qrContent = qrContentRaw instanceof String ? (String) qrContentRaw : null;
				if (qrContent == null) qrContent = "https://p.tickets.example/p9k2m4x7q";
				Object badgeLabelRaw = m.get("badgeLabel");
				String badgeLabel = badgeLabelRaw instanceof String ? (String) badgeLabelRaw : null;
				if (badgeLabel == null) badgeLabel = "ACCESO AUTORIZADO";
				Object extraLineRaw = m.get("extraLine");
				String extraLine = extraLineRaw instanceof String ? (String) extraLineRaw : null;
				if (extraLine == null) extraLine = "";
				Object timestampLabelRaw = m.get("timestampLabel");
				String timestampLabel = timestampLabelRaw instanceof String ? (String) timestampLabelRaw : null;
				// Falls back to the timestamp key, then to an empty string.
				if (timestampLabel == null) {
					Object timestampRaw = m.get("timestamp");
					String ts = timestampRaw instanceof String ? (String) timestampRaw : null;
					timestampLabel = ts == null ? "" : ts;
				}
				Object isTestRaw = m.get("isTest");
				Boolean isTestBoolean = isTestRaw instanceof Boolean ? (Boolean) isTestRaw : null;
				// A missing or non-Boolean isTest counts as false.
				boolean isTest = isTestBoolean != null ? isTestBoolean : false;
				StickerPrintJob job = new StickerPrintJob(
					storeName, accountCode, holderLabel,
					qrContent, badgeLabel, extraLine,
					timestampLabel, isTest
				);
				// Printing runs off the calling thread, and the task receives result so it can
				// reply when done.
				PlatformCompat.startThread("1pass-print", new PrintStickerTask(address, activity, job, result));
				return;
			case "getDeviceInfo":
				String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
				if (androidId == null) androidId = "unknown";
				String appVersionName = "1.0.0";
				try {
					// From API 33 the flags overload of getPackageInfo is used; older levels pass
					// 0.
					PackageInfo pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
						? activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageInfoFlagsCompat.defaultFlags())
						: activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					String versionName = pi.versionName;
					if (versionName != null && !StringExtensions.isBlank(versionName)) {
						appVersionName = versionName;
					}
				} catch (Throwable t) {}
				result.success(Maps.mapOf(new KeyValuePair[]{
					new KeyValuePair("deviceId", "pos_".concat(androidId)),
					new KeyValuePair("model", StringExtensions.trim(Build.MANUFACTURER + " " + Build.MODEL).toString()),
					new KeyValuePair("brand", Build.BRAND),
					new KeyValuePair("sdkInt", Build.VERSION.SDK_INT),
					new KeyValuePair("appVersion", appVersionName),
					new KeyValuePair("initialDeepLink", activity.pendingUri)
				}));
				// The pending deep link is reported once and then cleared, so later calls return
				// null for it.
				activity.pendingUri = null;
				return;
			case "listBondedPrinters":
				if (activity.bluetoothCallback != null) {
					result.error("BUSY", "Ya hay una consulta de impresoras en curso", null);
				} else if (!PrinterUtils.hasBluetoothConnectPermission(activity)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					activity.bluetoothCallback = result;
					PlatformCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}, 3203);
				} else {
					PlatformCompat.startThread("1pass-bt-list", new ListPrintersTask(activity, result));
				}
				return;
			case "downloadAndInstallApk":
				Object argsRaw = call.arguments;
				String urlRaw;
				// Reads url from a Map or a JSONObject. Any other non-null argument type goes to
				// Errors.classCast, and the method then returns.
				if (argsRaw == null) urlRaw = null;
				else if (argsRaw instanceof Map) urlRaw = (String) ((Map)argsRaw).get("url");
				else if (argsRaw instanceof JSONObject) urlRaw = (String) ((JSONObject)argsRaw).opt("url");
				else { Errors.classCast(); return; }
				if (urlRaw == null) urlRaw = "";
				final String urlString = StringExtensions.trim(urlRaw).toString();
				URL parsedUrl = null;
				// A malformed URL leaves parsedUrl null. It is reported through success with ok
				// false, not through result.error, as are the host and busy cases below.
				try { parsedUrl = new URL(urlString); } catch (Exception e) {}
				if (parsedUrl == null || !(Equality.areEqual(parsedUrl.getProtocol(), "https") || Equality.areEqual(parsedUrl.getProtocol(), "http"))) {
					result.success(Maps.mapOf(new KeyValuePair[]{new KeyValuePair("ok", false), new KeyValuePair("error", "URL de actualizaci\u00f3n inv\u00e1lida")}));
				} else {
					String host = parsedUrl.getHost();
					if (host == null || host.length() == 0) {
						result.success(Maps.mapOf(new KeyValuePair[]{new KeyValuePair("ok", false), new KeyValuePair("error", "URL de actualizaci\u00f3n inv\u00e1lida")}));
					} else if (activity.updateInProgress) {
						result.success(Maps.mapOf(new KeyValuePair[]{new KeyValuePair("ok", false), new KeyValuePair("error", "Ya hay una descarga en curso")}));
					} else {
						// The flag is set before the thread starts, so a second request arriving
						// meanwhile is refused.
						activity.updateInProgress = true;
						PlatformCompat.startThread("1pass-apk-update", new ApkDownloadTask(activity, urlString, result));
					}
				}
				return;
			case "captureItemPhoto":
				if (activity.cameraCallback != null) {
					result.error("BUSY", "Ya hay una captura en curso", null);
				} else {
					// The callback is parked in both branches. A missing camera permission is
					// requested under code 3202; otherwise the camera opens at once.
					activity.cameraCallback = result;
					if (PlatformCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
						PlatformCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 3202);
					} else {
						activity.launchCamera();
					}
				}
				return;
		}
		result.notImplemented();
	}

	@Override
	public void onKeyEventHandled(Object event) {
		NativeMethodChannelHandler handler = (NativeMethodChannelHandler) this.owner;
		boolean handled = false;
		// A null event, or a missing or non-boolean handled key, counts as not handled.
		if (event != null) {
			try {
				handled = ((JSONObject) event).getBoolean("handled");
			} catch (JSONException e) {
				Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
			}
		}
		((KeyEventResponseHandler) handler.owner).onResponse(handled);
	}
}
