// Stand-in for the POS's internal printer service (iposprinter): its binder keeps the bytes each print sends.
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

public final class PosPrinterService extends Service {
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != InternalPrinter.PRINT_RAW) return super.onTransact(code, data, reply, flags);
            byte[] bytes = data.createByteArray();
            synchronized (received) {
                received.write(bytes, 0, bytes.length);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
