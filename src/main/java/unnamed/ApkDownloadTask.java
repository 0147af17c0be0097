/*
 * Downloads an update APK into an "updates" folder in the app cache. The body is written to a
 * .part file, and it only gets the final name after every check passes. call() streams the
 * response, sends progress to the activity's pendingEventSink on the UI thread at most every 200
 * ms, and rejects text, HTML or JSON responses, non-ZIP headers, short files and length
 * mismatches. It then posts DownloadFinished or DownloadFailed on the UI thread. The connection is
 * disconnected on both the success and the failure path.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import kotlin.Unit;

import media.onegroup.onepass.MainActivity;

// Descarga la actualización APK a la caché de la app y valida el archivo recibido.
public final class ApkDownloadTask implements Action {
    public final MainActivity activity;
    public final String url;
    public final MethodResult callback;

    @Override
    public final Object call() {
        String downloadUrl = url;
        MethodResult resultCallback = callback;
        File updatesDir = new File(activity.getCacheDir(), "updates");
        // The mkdirs result is ignored; if the folder cannot be made, opening the FileOutputStream
        // throws and the failure path handles it.
        updatesDir.mkdirs();
        File partFile = new File(updatesDir, "1pass-pos.apk.part");
        File apkFile = new File(updatesDir, "1pass-pos.apk");
        // Removes leftovers of an earlier aborted attempt so they can never be mistaken for part
        // of this download.
        if (partFile.exists()) {
            partFile.delete();
        }
        HttpURLConnection connection = null;
        try {
            ProgressSink sink = activity.pendingEventSink;
            if (sink != null) {
                // Sends a 0% event before connecting, with -1 as the total because the size is not
                // yet known.
                activity.runOnUiThread(new ProgressUpdate(sink, 0, 0L, -1L));
            }
            connection = MainActivity.openDownloadConnection(downloadUrl);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 fails, including 206 partial content.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Servidor respondió HTTP " + responseCode);
            }
            String contentType = connection.getContentType();
            // A missing content type becomes empty, which passes the next check, so servers that
            // send no type are accepted.
            if (contentType == null) {
                contentType = "";
            }
            String lowerCase = contentType.toLowerCase(Locale.ROOT);
            // Catches error pages or API error bodies that still arrive with status 200.
            if (lowerCase.startsWith("text/") || StringExtensions.contains(lowerCase, "html") || StringExtensions.contains(lowerCase, "json")) {
                throw new IllegalStateException("Respuesta inesperada del servidor (" + lowerCase + ")");
            }
            // This is -1 when the server sends no length; then percent is null and the length
            // check after the loop is skipped.
            long contentLengthLong = connection.getContentLengthLong();
            byte[] header = new byte[4];
            byte[] buffer = new byte[32768];
            InputStream inputStream = connection.getInputStream();
            int headerCount = 0;
            long lastProgressTime = 0;
            long totalBytes = 0;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                try {
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // The 4-byte signature may span reads: a first read of 2 bytes fills
                        // header[0..1], and the next read copies min(2, read) more. The check runs
                        // as soon as 4 bytes are collected, so a bad file is rejected after its
                        // first chunk rather than after the whole download.
                        if (headerCount < 4) {
                            int min = Math.min(4 - headerCount, read);
                            System.arraycopy(buffer, 0, header, headerCount, min);
                            headerCount += min;
                            // Cabecera ZIP "PK\3\4"
                            if (headerCount == 4 && (header[0] != 80 || header[1] != 75 || header[2] != 3 || header[3] != 4)) {
                                throw new IllegalStateException("El archivo descargado no es un APK válido");
                            }
                        }
                        fileOutputStream.write(buffer, 0, read);
                        long newTotal = totalBytes + read;
                        long currentTimeMillis = System.currentTimeMillis();
                        // lastProgressTime starts at 0, so the first chunk always reports
                        // progress.
                        if (currentTimeMillis - lastProgressTime >= 200) {
                            // Percent is capped at 99 so that 100 is only sent after validation;
                            // for example, 5,000,000 of 10,000,000 bytes gives 50. The product is
                            // computed in long, so it does not overflow.
                            Integer percent = contentLengthLong > 0 ? MathUtils.clamp((int) ((100 * newTotal) / contentLengthLong), 0, 99) : null;
                            ProgressSink progressSink = activity.pendingEventSink;
                            if (progressSink != null) {
                                activity.runOnUiThread(new ProgressUpdate(progressSink, percent, newTotal, contentLengthLong));
                            }
                            lastProgressTime = currentTimeMillis;
                        }
                        totalBytes = newTotal;
                    }
                    // Flushes the data to disk before the file is validated and renamed.
                    fileOutputStream.getFD().sync();
                } catch (Throwable writeError) {
                    // Closes the stream with the original error, then rethrows it so the outer
                    // catch reports the failure.
                    CloseUtils.closeFinally(fileOutputStream, writeError);
                    throw writeError;
                }
                fileOutputStream.close();
            } catch (Throwable readError) {
                CloseUtils.closeFinally(inputStream, readError);
                throw readError;
            }
            inputStream.close();
            // Covers bodies shorter than 4 bytes, where the in-loop check never ran.
            if (headerCount < 4 || header[0] != 80 || header[1] != 75 || header[2] != 3 || header[3] != 4) {
                throw new IllegalStateException("El archivo descargado no es un APK válido");
            }
            // Anything under 1,000,000 bytes is treated as truncated, even if it matched the
            // announced length.
            if (totalBytes < 1000000) {
                throw new IllegalStateException("Archivo descargado incompleto (" + totalBytes + " bytes)");
            }
            if (contentLengthLong > 0 && totalBytes != contentLengthLong) {
                throw new IllegalStateException("Descarga interrumpida (" + totalBytes + "/" + contentLengthLong + " bytes)");
            }
            // The old APK is deleted first so the rename is not blocked by an existing target.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            // If the rename fails, the file is copied and the part file removed, leaving only the
            // final APK.
            if (!partFile.renameTo(apkFile)) {
                FileUtils.copy(partFile, apkFile);
                partFile.delete();
            }
            ProgressSink finalSink = activity.pendingEventSink;
            if (finalSink != null) {
                activity.runOnUiThread(new ProgressUpdate(finalSink, 100, totalBytes, totalBytes));
            }
            activity.runOnUiThread(new DownloadFinished(activity, apkFile, resultCallback, downloadUrl));
        } catch (Throwable error) {
            try {
                if (partFile.exists()) {
                    partFile.delete();
                }
                activity.runOnUiThread(new DownloadFailed(activity, resultCallback, error));
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
            }
            return Unit.INSTANCE;
        }
        // The connection is non-null here because openDownloadConnection returned before any
        // success-path step.
        try {
            connection.disconnect();
        } catch (Throwable ignored) {
        }
        return Unit.INSTANCE;
    }

    public ApkDownloadTask(MainActivity activity, String url, MethodResult callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }
}
