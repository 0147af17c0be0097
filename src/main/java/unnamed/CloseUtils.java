package unnamed;

import java.io.Closeable;

public final class CloseUtils {
    private CloseUtils() {}

    // Closes after a failure, keeping the close error as suppressed.
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable closeError) {
            if (cause == null) throw new IllegalStateException(closeError);
            cause.addSuppressed(closeError);
        }
    }
}
