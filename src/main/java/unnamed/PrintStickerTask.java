/*
 * Turns a sticker job into a reply map for Dart. For a test job it builds the receipt plus the
 * test image itself and passes those bytes to PrinterUtils.sendToPrinter; for other jobs it passes
 * null data. The outcome becomes ok with the printer value, or ok false with an error message, and
 * any throwable also becomes ok false, so Dart always receives a success reply.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import kotlin.Result;

import media.onegroup.onepass.MainActivity;

// Prints the sticker for printAdhesiveSticker and answers on the UI thread.
public final class PrintStickerTask implements Action {
    public final String address;
    public final MainActivity activity;
    public final StickerPrintJob job;
    public final MethodResult result;

    public PrintStickerTask(String address, MainActivity activity, StickerPrintJob job, MethodResult result) {
        this.address = address;
        this.activity = activity;
        this.job = job;
        this.result = result;
    }

    @Override
    public Object call() {
        Map<Object, Object> reply;
        try {
            // Stays null unless this is a test job.
            byte[] data = null;
            if (job.isTest) {
                // A test print ends with the test image.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(PrinterUtils.buildReceipt(job));
                // The test image is 48 bytes (384 dots) wide and TEST_IMAGE_HEIGHT rows tall,
                // wrapped by wrapRasterBitmap and written after the receipt.
                out.write(PrinterUtils.wrapRasterBitmap(PrinterUtils.testImageBytes(), 48, ImageDataProvider.TEST_IMAGE_HEIGHT));
                data = out.toByteArray();
            }
            Object outcome = PrinterUtils.sendToPrinter(activity, address, job, data);
            // A Result.Failure outcome is a returned failure value, not a thrown exception.
            if (outcome instanceof Result.Failure) {
                reply = Maps.mapOf(new KeyValuePair("ok", false),
                        new KeyValuePair("error", ((Result.Failure) outcome).exception.getMessage()));
            } else {
                reply = Maps.mapOf(new KeyValuePair("ok", true), new KeyValuePair("printer", outcome));
            }
        } catch (Throwable t) {
            reply = Maps.mapOf(new KeyValuePair("ok", false), new KeyValuePair("error", t.getMessage()));
        }
        // Copied into an effectively final local so that the lambda can capture it.
        Map<Object, Object> answer = reply;
        activity.runOnUiThread(() -> result.success(answer));
        return null;
    }
}
