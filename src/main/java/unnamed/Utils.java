package unnamed;

import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import kotlin.coroutines.CoroutineContext;

public final class Utils {
    private Utils() {}

    // A QR code of the text at error correction H.
    public static EncodedBitmap encode(String text, Map<EncodeHintType, ?> hints) throws WriterException {
        return new EncodedBitmap(Encoder.encode(text, ErrorCorrectionLevel.H, hints).getMatrix());
    }

    // Hands an exception no one received to the current thread's uncaught-exception handler.
    public static void handleUndeliveredException(CoroutineContext context, Throwable t) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
    }
}
