/*
 * Hosts the Flutter screen and links it to Android camera, code scanning, Bluetooth printer
 * listing, deep links and in-app APK updates. Dart calls arrive through a method channel whose
 * handler holds this activity, and each request parks its MethodResult in a field that the
 * matching permission or activity-result callback takes, clears and answers. Deep-link URIs are
 * pushed to Dart through the event sink while Dart is listening, and are otherwise kept in
 * pendingUri. The update flow keeps the APK, its callback and a fallback URL in fields until
 * installPendingApk runs after a pause and resume or request 3204, then starts the system
 * installer or opens the fallback URL in a browser.
 */
package media.onegroup.onepass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import unnamed.BundleCompat;
import unnamed.DeepLinkEvent;
import unnamed.Errors;
import unnamed.EventChannel;
import unnamed.FlutterActivity;
import unnamed.FlutterEngine;
import unnamed.IntentResult;
import unnamed.InternalPrinter;
import unnamed.KeyValuePair;
import unnamed.ListPrintersTask;
import unnamed.Maps;
import unnamed.MethodChannel;
import unnamed.MethodResult;
import unnamed.NativeMethodChannelHandler;
import unnamed.PlatformCompat;
import unnamed.ProgressSink;
import unnamed.StreamHandler;
import unnamed.StringExtensions;
import unnamed.UpdateCacheCleanup;

public final class MainActivity extends FlutterActivity {
    public static final int UNSET_REQUEST_CODE = 0;

    /**
     * Each callback holds the pending Dart reply for one request kind and is set to null when it
     * is answered, so a later result finds nothing to answer.
     */
    public MethodResult scanCallback;
    public MethodResult cameraCallback;
    public MethodResult bluetoothCallback;
    public MethodResult updateCallback;
    public File apkFile;
    public String fallbackUrl;
    /**
     * installLaunched and awaitingInstallReturn work as a pair, so onResume acts only after a
     * pause that came after the install step began.
     */
    public boolean installLaunched;
    public boolean awaitingInstallReturn;
    /**
     * Volatile, so a write made on one thread is seen by reads on other threads.
     */
    public volatile boolean updateInProgress;
    /**
     * Set while Dart listens on the events channel and set to null when it cancels;
     * handleIntentUri reads it to decide between pushing and storing a URI.
     */
    public ProgressSink pendingEventSink;
    public String pendingUri;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The channel names must match the names used on the Dart side, or calls and events are
        // never delivered.
        new MethodChannel(flutterEngine, "media.onegroup.onepass/native").setMethodCallHandler(new NativeMethodChannelHandler(this));
        new EventChannel(flutterEngine, "media.onegroup.onepass/events").setStreamHandler(new StreamHandler() {
            @Override
            public void onListen(Object arguments, ProgressSink events) {
                pendingEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                pendingEventSink = null;
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalPrinter.prepare(getApplicationContext());
        // Passing false stores the launch URI in pendingUri instead of sending it as an event.
        handleIntentUri(getIntent(), false);
        PlatformCompat.startThread("1pass-cache-clean", new UpdateCacheCleanup(this));
    }

    public final void handleIntentUri(Intent intent, boolean dispatchToFlutter) {
        if (intent == null) return;
        Uri uri = intent.getData();
        if (uri == null) return;
        String value = uri.toString();

        // Reading the field once into a local means an onCancel between the check and the post
        // cannot turn the sink to null under this code.
        ProgressSink eventSink = pendingEventSink;
        if (dispatchToFlutter && eventSink != null) {
            // Flutter event sinks must be used on the main thread, so the event is posted there.
            runOnUiThread(new DeepLinkEvent(eventSink, value));
        } else {
            // A newer URI overwrites any older one that has not been picked up.
            pendingUri = value;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentUri(intent, true);
    }

    @Override
    public final void onPause() {
        // Marking the pause here keeps a resume that comes before the installer screen from being
        // taken as the return from it.
        if (installLaunched) awaitingInstallReturn = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (installLaunched && awaitingInstallReturn) {
            installPendingApk();
        }
    }

    /**
     * Copies the update state into locals and resets every field first, so a second call finds no
     * callback and does nothing more. With no callback it only deletes the APK. On Android 8 and
     * later without permission to install unknown apps, or with a missing file, it replies
     * ok=false.
     */
    public final void installPendingApk() {
        installLaunched = false;
        awaitingInstallReturn = false;
        File file = apkFile;
        MethodResult callback = updateCallback;
        String url = fallbackUrl;
        apkFile = null;
        updateCallback = null;
        fallbackUrl = null;
        updateInProgress = false;

        if (callback == null) {
            if (file != null) file.delete();
            return;
        }
        // && binds tighter than ||, so the version check guards only the permission call, while
        // the file checks apply on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()
                || file == null || !file.exists()) {
            if (file != null) file.delete();
            sendResultSafely(callback, (Serializable) Maps.mapOf(
                    new KeyValuePair("ok", false),
                    new KeyValuePair("error", "Activa 'Instalar apps desconocidas' y toca Actualizar App de nuevo")
            ));
            return;
        }
        // A null fallback URL becomes "", which openInBrowser treats as blank and reports as a
        // failure.
        launchApkInstaller(file, url == null ? "" : url, callback);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3202 is the camera permission request; an empty grantResults array means the request was
        // interrupted and counts as a denial.
        if (requestCode == 3202) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (cameraCallback != null)
                    cameraCallback.error("PERMISSION_DENIED", "Permiso de cámara denegado", null);
                cameraCallback = null;
            } else {
                launchCamera();
            }
        } else if (requestCode == 3203) {
            // 3203 lists printers on a background thread whatever the grant outcome, and only if a
            // Bluetooth request is still pending.
            if (bluetoothCallback != null) {
                MethodResult cb = bluetoothCallback;
                bluetoothCallback = null;
                PlatformCompat.startThread("1pass-bt-list", new ListPrintersTask(this, cb));
            }
        }
    }

    /**
     * Starts the capture activity with request 3201; if no app can handle the intent, the pending
     * callback gets NO_CAMERA and is cleared.
     */
    public final void launchCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(getPackageManager()) == null) {
                if (cameraCallback != null)
                    cameraCallback.error("NO_CAMERA", "No se encontró aplicación de cámara en el POS", null);
                cameraCallback = null;
                return;
            }
            startActivityForResult(intent, 3201);
        } catch (Exception error) {
            if (cameraCallback != null)
                cameraCallback.error("CAMERA_ERR", error.getMessage(), null);
            cameraCallback = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3204 marks the return from the install step, whatever its result code.
        if (requestCode == 3204) {
            installPendingApk();
            return;
        }

        if (requestCode == 3201) {
            MethodResult callback = cameraCallback;
            cameraCallback = null;
            if (callback == null) return;
            // Cancelling the camera replies success(null), not an error.
            if (resultCode != RESULT_OK) {
                callback.success(null);
                return;
            }
            Bitmap original = null;
            // Android 13 and later use the typed bundle getter, while older versions read the
            // "data" extra and keep it only if it is a Bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Bundle extras = data != null ? data.getExtras() : null;
                original = extras != null ? BundleCompat.getDataBitmap(extras) : null;
            } else {
                BaseBundle extras = data != null ? data.getExtras() : null;
                Object dataObject = extras != null ? extras.get("data") : null;
                if (dataObject instanceof Bitmap) original = (Bitmap) dataObject;
            }
            if (original == null) {
                callback.error("EMPTY_PHOTO", "No se recibió imagen de la cámara", null);
                return;
            }
            try {
                // Takes a centered square crop and then scales it; for example, a 320x240 image
                // gives size 240, left 40 and top 0, and is then scaled to 160x160 and saved as
                // JPEG at quality 78.
                int size = Math.min(original.getWidth(), original.getHeight());
                int left = ((original.getWidth() - size) / 2);
                if (left < 0) left = 0;
                int top = ((original.getHeight() - size) / 2);
                if (top < 0) top = 0;
                Bitmap cropped = Bitmap.createBitmap(original, left, top, size, size);
                Bitmap scaled = Bitmap.createScaledBitmap(cropped, 160, 160, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaled.compress(Bitmap.CompressFormat.JPEG, 78, stream);
                String base64Photo = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
                // createBitmap and createScaledBitmap can return their source unchanged, so only
                // bitmaps that differ from the source are recycled.
                if (cropped != original) cropped.recycle();
                if (scaled != cropped) scaled.recycle();
                // Adding the data-URI prefix lets the result be used directly as an image source.
                callback.success("data:image/jpeg;base64," + base64Photo);
            } catch (Exception encodeError) {
                callback.error("ENCODE_ERR", encodeError.getMessage(), null);
            }
            return;
        }

        // Resultado de la actividad de escaneo de códigos
        IntentResult scanResult;
        if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                // Integer.MIN_VALUE marks a missing orientation extra, which becomes null.
                int orientationExtra = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                Integer orientation = orientationExtra == Integer.MIN_VALUE ? null : Integer.valueOf(orientationExtra);
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                String imagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                scanResult = new IntentResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel, imagePath, data);
            } else {
                // A non-OK scan still builds a result, so the callback gets null contents instead
                // of no reply.
                scanResult = new IntentResult(null, null, null, null, null, null, data);
            }
        } else {
            scanResult = null;
        }
        if (scanResult == null) {
            // Request codes other than the scan code go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        MethodResult scanCb = scanCallback;
        scanCallback = null;
        if (scanCb != null) scanCb.success(scanResult.contents);
    }

    /**
     * Clears updateInProgress and opens the URL in a new task. A blank URL, or a failure to start
     * the activity, replies ok=false with a message.
     */
    public final void openInBrowser(String url, MethodResult cb) {
        updateInProgress = false;
        if (StringExtensions.isBlank(url)) {
            sendResultSafely(cb, (Serializable) Maps.mapOf(
                    new KeyValuePair("ok", false),
                    new KeyValuePair("error", "No se pudo abrir el instalador de APK")
            ));
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            sendResultSafely(cb, (Serializable) Maps.mapOf(new KeyValuePair("ok", true), new KeyValuePair("launched", true)));
        } catch (Throwable error) {
            sendResultSafely(cb, (Serializable) Maps.mapOf(
                    new KeyValuePair("ok", false),
                    new KeyValuePair("error", "No se pudo iniciar la actualización: " + (error.getMessage() != null ? error.getMessage() : "sin navegador"))
            ));
        }
    }

    public final void sendResultSafely(MethodResult cb, Serializable payload) {
        // No reply is sent once the activity is finishing or destroyed, and any exception thrown
        // while replying is swallowed.
        if (isFinishing() || isDestroyed()) return;
        try {
            cb.success(payload);
        } catch (Throwable ignore) {
            // Se ignora si no se puede entregar el resultado.
        }
    }

    /**
     * Follows redirects by hand, with automatic following turned off, so that each hop can be
     * checked. An https start is decided from the original URL, compared without regard to case.
     * Each Location header is resolved against the current URL and must be http or https with a
     * non-empty host, and after an https start any http hop is rejected. A response that is not
     * 301, 302, 303, 307 or 308 is returned still connected.
     */
    public static HttpURLConnection openDownloadConnection(String url) throws IOException {
        boolean requireHttps = url.regionMatches(true, 0, "https://", 0, 8);
        URL current = new URL(url);
        int redirects = 0;
        while (true) {
            HttpURLConnection conn = (HttpURLConnection) current.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Cache-Control", "no-cache");

            int code;
            try {
                code = conn.getResponseCode();
            } catch (Throwable error) {
                // Disconnects before rethrowing, so a failed attempt does not leave its connection
                // open.
                try { conn.disconnect(); } catch (Throwable ignore) { /* ignore */ }
                throw error;
            }

            boolean isRedirect = code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER
                    || code == 307
                    || code == 308;

            if (!isRedirect) {
                return conn;
            }

            String location = conn.getHeaderField("Location");
            // The Location header is read before disconnecting, because it comes from this
            // response.
            conn.disconnect();

            if (location == null || StringExtensions.isBlank(location)) {
                throw new IllegalStateException("Redirección sin destino (HTTP " + code + ")");
            }

            redirects++;
            // The sixth redirect is rejected, so at most five are followed.
            if (redirects > 5) {
                Errors.illegalState("Demasiadas redirecciones al descargar APK");
                return null;
            }

            // A relative Location such as "/files/app.apk" resolves against the current scheme and
            // host.
            current = new URL(current, location);
            String protocol = current.getProtocol();
            protocol = protocol.toLowerCase(Locale.ROOT);
            if (!protocol.equals("https") && !protocol.equals("http")) {
                Errors.illegalState("Redirección a URL no permitida");
                return null;
            }

            String host = current.getHost();
            if (host == null || host.length() == 0) {
                Errors.illegalState("Redirección a URL no permitida");
                return null;
            }

            if (requireHttps && !protocol.equals("https")) {
                Errors.illegalState("Redirección insegura HTTP rechazada");
                return null;
            }
        }
    }

    /**
     * Needs an APK of at least 1,000,000 bytes and a FileProvider authority, the package name plus
     * ".fileprovider", that matches the app's provider. The installer gets a temporary read grant
     * on the content URI. Any failure deletes the file and falls back to opening playStoreUrl.
     */
    public final void launchApkInstaller(File file, String playStoreUrl, MethodResult cb) {
        updateInProgress = false;
        try {
            if (!file.exists() || file.length() < 1000000L) throw new IllegalStateException("APK inválido en caché");

            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(installIntent);

            sendResultSafely(cb, (Serializable) Maps.mapOf(new KeyValuePair("ok", true), new KeyValuePair("launched", true)));
        } catch (Throwable installError) {
            file.delete();
            openInBrowser(playStoreUrl, cb);
        }
    }
}
