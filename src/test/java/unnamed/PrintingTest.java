package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import kotlin.Result;
import media.onegroup.onepass.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    static final String A = "00:11:22:33:44:01", Z = "00:11:22:33:44:02";
    final Application app = RuntimeEnvironment.getApplication();
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    boolean broken;

    // Bonds name/address pairs; the shared RFCOMM socket keeps what it is sent.
    BluetoothAdapter bond(String... pairs) throws IOException {
        shadowOf(app).grantPermissions(CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (int i = 0; i < pairs.length; i += 2) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(pairs[i + 1]);
            shadowOf(device).setName(pairs[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
        ShadowBluetoothDevice.reset();
        shadowOf(ShadowBluetoothDevice.newInstance(A).createRfcommSocketToServiceRecord(PrinterUtils.SERVICE_UUID))
                .setOutputStream(new PipedOutputStream() {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        if (broken) throw new IOException("pipe rota");
                        sent.write(b, off, len);
                    }
                });
        return adapter;
    }

    PosPrinterService internalPrinter() {
        ComponentName name = new ComponentName(InternalPrinter.PACKAGE, PosPrinterService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(InternalPrinter.ACTION));
        PosPrinterService service = new PosPrinterService();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        return service;
    }

    static List<Object> call(MainActivity activity, String method, Object args) {
        List<Object> replies = new ArrayList<>();
        activity.getFlutterEngine().invokeMethod("media.onegroup.onepass/native", method, args, new MethodResult() {
            public void success(Object result) { replies.add(result); }
            public void error(String code, String message, Object details) { replies.add("error:" + code); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        return replies;
    }

    static Object await(List<Object> replies) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return replies.isEmpty() ? "none" : replies.get(0);
    }

    static Map<Object, Object> map(Object... keysAndValues) {
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static StickerPrintJob job(String storeName) {
        return new StickerPrintJob(storeName, "p9k2m4x7q", "VIP", "https://p.example/1", "ACCESO", "", "", false);
    }

    @Test
    public void listBondedPrintersAsksOnceThenListsInternalFirstThenByName() throws Exception {
        internalPrinter();
        bond("Zeta Printer", Z, "alpha", A);
        shadowOf(app).denyPermissions(CONNECT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> first = call(activity, "listBondedPrinters", null);
        assertEquals(3203, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("error:BUSY", await(call(activity, "listBondedPrinters", null)));
        assertTrue(first.isEmpty());
        shadowOf(app).grantPermissions(CONNECT);
        activity.onRequestPermissionsResult(3203, new String[] {CONNECT}, new int[] {0});
        assertEquals(Arrays.asList(
                map("name", "Impresora Interna Q2i (58mm)", "address", "aidl://iposprinter", "likelyPrinter", true),
                map("name", "alpha", "address", A, "likelyPrinter", true),
                map("name", "Zeta Printer", "address", Z, "likelyPrinter", true)), await(first));
    }

    @Test
    public void printAdhesiveStickerSendsReadableReceiptToEachPrinter() throws Exception {
        bond("Zeta Printer", Z, "MTP-II", A);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<Object, Object> args = map("printerAddress", A, "storeName", "Acme  Store", "accountCode", "p9k2m4x7q",
                "holderLabel", "VIP", "isTest", true);
        assertEquals(map("ok", true, "printer", "MTP-II"), await(call(activity, "printAdhesiveSticker", args)));
        byte[] bytes = sent.toByteArray();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("ACME STORE\nACCESO AUTORIZADO\n"));
        assertTrue(text.contains("P9K-2M4-X7Q VIP\n"));
        byte[] image = PrinterUtils.wrapRasterBitmap(PrinterUtils.testImageBytes(), 48, 96);
        assertArrayEquals(image, Arrays.copyOfRange(bytes, bytes.length - image.length, bytes.length));

        PosPrinterService internal = internalPrinter();
        args.put("printerAddress", "aidl://iposprinter");
        assertEquals(map("ok", true, "printer", "Impresora Interna Q2i (58mm)"),
                await(call(activity, "printAdhesiveSticker", args)));
        assertTrue(new String(internal.received.toByteArray(), StandardCharsets.ISO_8859_1).contains("ACME STORE\n"));
    }

    @Test
    public void qrBitmapReadsBackAsItsContent() throws Exception {
        String dense = "https://p.tickets.example/p9k2m4x7q".repeat(12);
        for (String content : new String[] {"https://p.tickets.example/p9k2m4x7q", "Pase \u2713 \u20ac5", dense}) {
            // A dense code at a small size is drawn one pixel a module and must not be cut off.
            QrMatrix qr = QrCodeEncoder.encodeQrMatrix(content, content == dense ? 96 : 384);
            // Each dot is read as 2x2 pixels, as the reader needs more than one pixel a module.
            int[] pixels = new int[4 * qr.widthPx * qr.heightDots];
            for (int y = 0; y < 2 * qr.heightDots; y++) {
                for (int x = 0; x < 2 * qr.widthPx; x++) {
                    boolean dark = (qr.data[y / 2 * qr.widthBytes + x / 16] >> (7 - x / 2 % 8) & 1) == 1;
                    pixels[y * 2 * qr.widthPx + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(2 * qr.widthPx, 2 * qr.heightDots, pixels)));
            assertEquals(content, new QRCodeReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, true)).getText());
        }
    }

    @Test
    public void pairingCodeIsGroupedAndTextIsSanitized() {
        assertEquals("P9K-2M4-X7Q", PrinterUtils.formatPairingCode(" p9k2m4x7q\n"));
        assertEquals("AB-12", PrinterUtils.formatPairingCode("ab-12"));
        assertEquals("", PrinterUtils.formatPairingCode(" \t "));
        assertEquals("ACME Pe\u00f1a 1", PrinterUtils.sanitizeText("  ACME\t\u2603Pe\u00f1a \u0001 1\r\n"));
    }

    @Test
    public void linesAreCutToTheirWidthAndLongTitlesGetTheWideLine() throws Exception {
        assertArrayEquals("abcd\n".getBytes(StandardCharsets.US_ASCII), PrinterUtils.encodeLine("abcdefgh", 4));
        assertArrayEquals(new byte[] {'\u00f1' - 256, '\n'}, PrinterUtils.encodeLine(" \u00f1 ", 4));
        String wide = new String(PrinterUtils.buildReceipt(job("Festival de verano acme 2025 edicion especial")),
                StandardCharsets.ISO_8859_1);
        assertTrue(wide.contains("\u0000FESTIVAL DE VERANO ACME 2025 EDI\nACCESO\n"));
        String blank = new String(PrinterUtils.buildReceipt(job(" ")), StandardCharsets.ISO_8859_1);
        assertTrue(blank.contains("\u0000ACME EVENTO\nACCESO\n"));
    }

    @Test
    public void rasterAndBitplaneSizesAreChecked() throws Exception {
        assertArrayEquals(new byte[] {29, 118, 48, 0, 2, 0, 1, 0, 5, 6}, PrinterUtils.wrapRasterBitmap(new byte[] {5, 6}, 2, 1));
        assertThrows(IllegalArgumentException.class, () -> PrinterUtils.wrapRasterBitmap(new byte[3], 2, 1));
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        String b64 = Base64.getMimeEncoder().encodeToString(deflated.toByteArray()) + "\n";
        assertArrayEquals(new byte[] {1, 2, 3, 4}, PrinterUtils.decodeBase64Bitplane(b64, 4));
        assertEquals("Invalid Base64 character: *",
                assertThrows(IllegalArgumentException.class, () -> PrinterUtils.decodeBase64Bitplane("eN*", 4)).getMessage());
        assertEquals("Unexpected bitplane length 4, expected 5",
                assertThrows(IllegalStateException.class, () -> PrinterUtils.decodeBase64Bitplane(b64, 5)).getMessage());
        assertEquals("Bitplane overflow: expected 3 bytes",
                assertThrows(IllegalStateException.class, () -> PrinterUtils.decodeBase64Bitplane(b64, 3)).getMessage());
    }

    Object send(String address) throws Exception {
        Object outcome = PrinterUtils.sendToPrinter(app, address, job("Acme"), new byte[] {7});
        return outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception.getMessage() : "sent:" + outcome;
    }

    @Test
    public void sendToPrinterFailsPlainlyAndFallsBackToTheFirstPrinter() throws Exception {
        BluetoothAdapter adapter = bond("Zeta Printer", Z, "alpha", A);
        shadowOf(app).denyPermissions(CONNECT);
        assertEquals("Permiso BLUETOOTH_CONNECT requerido", send(null));
        shadowOf(app).grantPermissions(CONNECT);
        shadowOf(adapter).setEnabled(false);
        assertEquals("Enciende Bluetooth para imprimir en 58mm", send(A));
        bond("Zeta Printer", Z, "alpha", A);
        assertEquals("sent:alpha", send("AA:BB:CC:DD:EE:FF"));
        assertArrayEquals(new byte[] {7}, sent.toByteArray());
        bond("Zeta Printer", Z, "alpha", A);
        assertEquals("sent:Zeta Printer", send(" " + Z.toLowerCase() + " "));
        broken = true;
        bond("Zeta Printer", Z);
        assertEquals("Error enviando ticket a Zeta Printer: pipe rota", send(null));
        bond();
        assertEquals("No hay impresora 58mm vinculada en Bluetooth", send(null));
    }
}
