package unnamed;

import java.io.Serializable;

import media.onegroup.onepass.MainActivity;

// Runs on the UI thread when the APK download fails: ends the update and answers Dart with the reason.
public final class DownloadFailed implements Runnable {
    public final MainActivity activity;
    public final MethodResult callback;
    public final Throwable error;

    public DownloadFailed(MainActivity activity, MethodResult callback, Throwable error) {
        this.activity = activity;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        activity.updateInProgress = false;
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        activity.sendResultSafely(callback, (Serializable) Maps.mapOf(new KeyValuePair[]{
                new KeyValuePair("ok", false),
                new KeyValuePair("error", "No se pudo descargar la actualizaci\u00f3n: " + message)}));
    }
}
