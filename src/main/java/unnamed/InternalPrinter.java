/*
 * Drives a built-in printer service. prepare binds it once through the application context, the
 * connection callbacks store or clear the binder in a volatile field, and print builds the receipt
 * bytes, waits for that binder, then sends them in one binder transaction. A missing service or a
 * failed transaction comes back as a Result.Failure value rather than an exception; errors while
 * building the receipt are thrown.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;

import com.google.zxing.WriterException;

import kotlin.Result;

// The POS's built-in printer, a service reached through a binder.
public final class InternalPrinter {
    public static final String PACKAGE = "com.iposprinter.iposprinterservice";
    public static final String ACTION = "com.iposprinter.iposprinterservice.IPosPrintService";
    public static final String NAME = "Impresora Interna Q2i (58mm)";
    /**
     * The service's first transaction code, used here to send raw print bytes.
     */
    public static final int PRINT_RAW = IBinder.FIRST_CALL_TRANSACTION;

    private static final Object LOCK = new Object();
    /**
     * Records which application context was bound, so repeated prepare calls skip rebinding.
     */
    private static Context boundContext;
    /**
     * volatile because the connection callbacks write it on the main thread while print reads it
     * on its own thread.
     */
    private static volatile IBinder service;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private InternalPrinter() {}

    private static Intent serviceIntent() {
        return new Intent(ACTION).setPackage(PACKAGE);
    }

    public static boolean isAvailable(Context context) {
        // Available only if the package manager resolves a service for this action within that
        // package.
        return context.getPackageManager().resolveService(serviceIntent(), 0) != null;
    }

    // Binds the service once per application.
    public static void prepare(Context context) {
        Context app = context.getApplicationContext();
        synchronized (LOCK) {
            // Returns early if this application is already bound or no service is installed; the
            // check and the setting of boundContext share the lock, so two callers cannot both get
            // past it.
            if (boundContext == app || !isAvailable(app)) return;
            boundContext = app;
            // Clears any old binder so print waits for the new connection.
            service = null;
        }
        // Binding is done outside the lock; the binder arrives later through CONNECTION.
        app.bindService(serviceIntent(), CONNECTION, Context.BIND_AUTO_CREATE);
    }

    // Sends the receipt; returns the printer's name or a Result.Failure.
    public static Object print(Context context, StickerPrintJob job) throws IOException, WriterException {
        // The receipt is built before binding, so a bad job fails before the service is touched.
        byte[] data = PrinterUtils.buildReceipt(job);
        prepare(context);
        IBinder binder = service;
        // The connection arrives on the main thread shortly after binding.
        for (int i = 0; binder == null && i < 50; i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // On interrupt it stops waiting and uses whatever binder is present.
                break;
            }
            binder = service;
        }
        if (binder == null) {
            // Still unbound after the wait: report a failure instead of throwing.
            return new Result.Failure(new IllegalStateException("Impresora interna no conectada"));
        }
        Parcel request = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            request.writeByteArray(data);
            // Flags 0 makes this a two-way call that blocks until the service replies; the reply
            // parcel is not read.
            binder.transact(PRINT_RAW, request, reply, 0);
            return NAME;
        } catch (Exception e) {
            // Any transaction error, including RemoteException, becomes a failure carrying the
            // printer's name and the message.
            return new Result.Failure(new IllegalStateException("Error enviando ticket a " + NAME + ": " + e.getMessage()));
        } finally {
            // Both parcels go back to the pool on every path.
            request.recycle();
            reply.recycle();
        }
    }
}
