/*
 * Robolectric tests for the downloadAndInstallApk method, run against a local HTTP server whose
 * paths give good, short, mislabelled, failing and redirecting answers. begin() sends the call and
 * returns a one-slot array that the reply fills, and await() pumps the main looper until the slot
 * is set. Failures come back as success maps carrying ok false and an error text, which error()
 * extracts. Progress goes out as maps on the events channel. A finished download opens the
 * installer, the unknown-sources settings screen, or a browser, and the tests check that the
 * updates cache folder is left empty where a download fails or falls back.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import javax.net.ssl.*;
import media.onegroup.onepass.MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    /**
     * About 1.2 MB, so the server sends ten chunks and the download reports several progress
     * steps.
     */
    static final int SIZE = 1_200_000;
    static final Map<String, Object> OK = Map.of("ok", true, "launched", true);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    File updates = new File(activity.getCacheDir(), "updates");
    HttpServer server;
    String base, apk;

    // /apk (slow), /short, /nozip, /text, /html, /json, /404; /r/N: N+1 redirects to /apk.
    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            byte[] body = new byte[p.equals("/short") ? 1000 : SIZE];
            // Every body except /nozip starts with these four bytes, so only /nozip fails the
            // content check.
            if (!p.equals("/nozip")) System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, body, 0, 4);
            ex.getResponseHeaders().add("Content-Type", Map.of("/text", "text/plain", "/html", "application/xhtml+xml",
                    "/json", "application/json").getOrDefault(p, "application/vnd.android.package-archive"));
            if (p.startsWith("/r/"))
                ex.getResponseHeaders().add("Location", p.equals("/r/0") ? "/apk" : "/r/" + (Integer.parseInt(p.substring(3)) - 1));
            // Redirects are 302 and /404 is 404; both send -1 as the length, meaning no body.
            int code = p.startsWith("/r/") ? 302 : p.equals("/404") ? 404 : 200;
            ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                // 120,000-byte chunks with a 50 ms pause after each keep the download running long
                // enough for a second request to arrive mid-transfer; write errors are ignored so
                // the exchange just ends.
                for (int i = 0; i < body.length; i += 120_000, LockSupport.parkNanos(50_000_000)) out.write(body, i, Math.min(120_000, body.length - i));
            } catch (Exception ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        apk = base + "/apk";
    }

    @After
    public void stop() { server.stop(0); }

    void until(BooleanSupplier done) {
        // Up to 1000 rounds of draining the main looper and parking 10 ms, then it fails if the
        // condition still doesn't hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    Object[] begin(String url) {
        Object[] r = new Object[1];
        activity.getFlutterEngine().invokeMethod("media.onegroup.onepass/native", "downloadAndInstallApk",
                Map.of("url", url), new MethodResult() {
                    public void success(Object o) { r[0] = o; }
                    // An error reply stores only its code and notImplemented stores "", so any
                    // answer ends await.
                    public void error(String c, String m, Object d) { r[0] = c; }
                    public void notImplemented() { r[0] = ""; }
                });
        return r;
    }

    Object await(Object[] r) {
        until(() -> r[0] != null);
        return r[0];
    }

    String error(String url) {
        return (String) ((Map<?, ?>) await(begin(url))).get("error");
    }

    void allowInstalls(boolean yes) {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(yes);
    }

    @Test
    public void downloadsWithProgressAndOpensInstaller() {
        List<Object> events = new ArrayList<>();
        activity.getFlutterEngine().listen("media.onegroup.onepass/events", null, events::add);
        allowInstalls(true);
        assertEquals(OK, await(begin(apk)));
        assertTrue(events.size() >= 3);
        // The first event comes before the length is known, so total is -1; the last one has all
        // SIZE bytes at 100 percent.
        assertEquals(Map.of("type", "apkProgress", "percent", 0, "received", 0L, "total", -1L), events.get(0));
        assertEquals(Map.of("type", "apkProgress", "percent", 100, "received", (long) SIZE, "total", (long) SIZE),
                events.get(events.size() - 1));
        // The installer is opened with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void rejectsBadUrlAndSecondDownload() {
        // Only http and https are accepted; ftp is refused before anything is downloaded.
        assertEquals("URL de actualizaci\u00f3n inv\u00e1lida", error("ftp://h/a.apk"));
        Object[] first = begin(base + "/short");
        // While /short is still transferring, a second download is refused.
        assertEquals("Ya hay una descarga en curso", error(apk));
        // The first download is awaited so that it finishes inside this test.
        await(first);
    }

    @Test
    public void rejectsBadAnswers() {
        assertEquals("No se pudo descargar la actualizaci\u00f3n: Servidor respondi\u00f3 HTTP 404", error(base + "/404"));
        // The text, XHTML and JSON content types are each rejected as unexpected.
        for (String p : List.of("/text", "/html", "/json")) assertTrue(error(base + p).contains("Respuesta inesperada"));
        // The 1000-byte body is rejected as incomplete, and the body without the leading bytes as
        // not an APK.
        assertTrue(error(base + "/short").contains("incompleto"));
        assertTrue(error(base + "/nozip").contains("no es un APK v\u00e1lido"));
        // None of these failures leaves a file in the updates folder.
        assertEquals(0, updates.list().length);
    }

    @Test
    public void followsRedirectsWithinLimits() throws Exception {
        allowInstalls(true);
        // /r/4 means five redirects and is followed; /r/5 means six and is refused, so the limit
        // is five.
        assertEquals(OK, await(begin(base + "/r/4")));
        assertTrue(error(base + "/r/5").contains("Demasiadas redirecciones"));
        // https (self-signed key, trusted) redirecting to http.
        File ks = new File(activity.getCacheDir(), "k");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storepass", "secret", "-keyalg", "EC", "-dname", "CN=t", "-ext", "SAN=ip:127.0.0.1").start().waitFor();
        char[] pw = "secret".toCharArray();
        KeyStore store = KeyStore.getInstance(ks, pw);
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, pw);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        // The same store serves as both key and trust material, so the server's own certificate is
        // trusted.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", apk);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        https.start();
        // The default socket factory is replaced so the app's HTTPS connections use this trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // A redirect from https to plain http is refused as insecure.
        assertTrue(error("https://127.0.0.1:" + https.getAddress().getPort() + "/").contains("insegura"));
        https.stop(0);
    }

    @Test
    public void asksForUnknownSourcesThenInstalls() {
        // The same setup is run with the permission refused and then granted.
        for (boolean allowed : new boolean[]{false, true}) {
            allowInstalls(false);
            Object[] reply = begin(apk);
            // The download runs first; only then does the app open the unknown-sources settings
            // screen for a result.
            until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(3204, settings.requestCode);
            assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.intent.getAction());
            assertEquals("package:media.onegroup.onepass", settings.intent.getDataString());
            allowInstalls(allowed);
            if (allowed) {
                // When the permission is granted, pausing and resuming lets the app see it and
                // open the installer.
                controller.pause().resume();
                assertEquals(OK, await(reply));
            } else {
                // A settings result with the permission still off ends the call with the retry
                // message and removes the downloaded file.
                shadowOf(activity).receiveResult(settings.intent, 0, null);
                assertEquals(Map.of("ok", false, "error",
                        "Activa 'Instalar apps desconocidas' y toca Actualizar App de nuevo"), await(reply));
                assertEquals(0, updates.list().length);
            }
        }
    }

    @Test
    public void fallsBackToBrowserWhenInstallerMissing() {
        // With checkActivities on, starting an activity that nothing resolves fails, which is how
        // a missing installer is simulated here.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("b", "b.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        allowInstalls(true);
        // The call still succeeds: the APK URL opens in the browser and no local copy is kept.
        assertEquals(OK, await(begin(apk)));
        assertEquals(apk, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, updates.list().length);
    }

    @Test
    public void cleansFormerUpdateAtStart() throws IOException {
        updates.mkdirs();
        assertTrue(new File(updates, "1pass-pos.apk").createNewFile());
        // A new activity's start clears old updates; the wait is needed because the deletion
        // finishes after setup returns.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> updates.list().length == 0);
    }
}
