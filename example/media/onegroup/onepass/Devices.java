// The start's devices: an android_id, a bonded Bluetooth printer, the internal printer's service and a camera app, as Robolectric shadows.
package media.onegroup.onepass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import io.flutter.plugins.sharedpreferences.SharedPreferencesCodec;
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import unnamed.InternalPrinter;
import unnamed.PosPrinterService;
import unnamed.PrinterUtils;

/**
 * Static device setup and captured printer output shared by the runner; every member is static and
 * the class has no instances.
 */
final class Devices {
    /**
     * The same codec instance the Pigeon channels are registered with, so the runner and the app
     * agree on the byte format.
     */
    static final SharedPreferencesCodec CODEC = SharedPreferencesCodec.INSTANCE;
    /**
     * Address of the bonded printer, and of the device whose socket armSocket replaces.
     */
    static final String PRINTER = "00:11:22:33:44:55";
    static final String ANDROID_ID = "5f3a9c1e7b2d4086";
    /**
     * Collects every byte sent to the printer socket across all prints; its own monitor guards
     * both writes and reads, since writes come from whichever thread the app prints on.
     */
    static final ByteArrayOutputStream bluetooth = new ByteArrayOutputStream();
    /**
     * Null until internalOn runs; each call of internalOn replaces it with a fresh service.
     */
    static PosPrinterService internal;

    private Devices() {}

    /**
     * Sets the android_id and adds a camera activity that answers IMAGE_CAPTURE, with the DEFAULT
     * category so implicit intents resolve to it. It also enables the adapter with two bonded
     * devices kept in insertion order.
     */
    static void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ComponentName camera = new ComponentName("com.pos.camera", "com.pos.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter("android.media.action.IMAGE_CAPTURE");
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("Tablet Caja", "00:11:22:33:44:66"));
        bonded.add(device("MPT-II Printer", PRINTER));
        shadowOf(adapter).setBondedDevices(bonded);
    }

    // Robolectric hands every secure RFCOMM request one shared socket, which the app closes after each print.
    static void armSocket() throws IOException {
        // Clears the shadow's shared state first, so the socket set up below replaces the one the
        // last print closed.
        ShadowBluetoothDevice.reset();
        // Array writes go into the shared buffer under its lock rather than to a pipe reader.
        PipedOutputStream socket = new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                synchronized (bluetooth) {
                    bluetooth.write(b, off, len);
                }
            }
        };
        shadowOf(ShadowBluetoothDevice.newInstance(PRINTER).createRfcommSocketToServiceRecord(PrinterUtils.SERVICE_UUID))
                .setOutputStream(socket);
    }

    static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Registers the service component with an intent filter for InternalPrinter.ACTION so the
     * app's bind request resolves, then answers the bind with the binder of a new
     * PosPrinterService.
     */
    static void internalOn(Application app) {
        ComponentName name = new ComponentName(InternalPrinter.PACKAGE, PosPrinterService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(InternalPrinter.ACTION));
        internal = new PosPrinterService();
        shadowOf(app).setComponentNameAndServiceForBindService(name, internal.onBind(null));
    }

    static byte[] bluetoothReceived() {
        synchronized (bluetooth) {
            return bluetooth.toByteArray();
        }
    }

    static byte[] internalReceived() {
        // Empty when the internal printer was never switched on.
        if (internal == null) return new byte[0];
        synchronized (internal.received) {
            return internal.received.toByteArray();
        }
    }

    // The printer's text lines as they print; a raster image shows as [image WIDTHxHEIGHT].
    static Map<String, Object> printed(byte[] data) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The marker bytes 29, 118, 48 start an image, and header bytes 4 to 7 hold the width
            // in bytes and the height, low byte first. With 48, 0, 100, 0 the line reads "[image
            // 384x100]" and the loop resumes just after the 4,800 pixel bytes; the bound check
            // requires the whole 8-byte header to be present.
            if (i + 7 < data.length && data[i] == 29 && data[i + 1] == 118 && data[i + 2] == 48) {
                int widthBytes = (data[i + 4] & 255) | (data[i + 5] & 255) << 8;
                int height = (data[i + 6] & 255) | (data[i + 7] & 255) << 8;
                lines.add("[image " + widthBytes * 8 + "x" + height + "]");
                i += 7 + widthBytes * height;
            } else if (data[i] == '\n') {
                lines.add(line.toString());
                line.setLength(0);
            } else {
                // Every other byte is decoded on its own as windows-1252, so one byte always gives
                // one character.
                line.append(new String(data, i, 1, Charset.forName("windows-1252")));
            }
        }
        // Text after the last newline still counts as a line.
        if (line.length() > 0) lines.add(line.toString());
        Map<String, Object> printed = new LinkedHashMap<>();
        // "bytes" is the raw count, image data included.
        printed.put("bytes", data.length);
        printed.put("lines", lines);
        return printed;
    }

    // Dart's Pigeon values: an options object becomes SharedPreferencesPigeonOptions.
    static Object pigeonValue(Object value) {
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("useDataStore")) {
            Map<?, ?> options = (Map<?, ?>) value;
            return new SharedPreferencesPigeonOptions((String) options.get("fileName"), (Boolean) options.get("useDataStore"));
        }
        // Recurses into lists only; a map without useDataStore, and anything inside it, is
        // returned unchanged.
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(pigeonValue(item));
            return list;
        }
        return value;
    }
}
