/*
 * Carries one progress snapshot and, when run, sends it as a map with type apkProgress, percent,
 * received and total.
 */
package unnamed;

// Sends one download progress event to the Dart stream.
public final class ProgressUpdate implements Runnable {
    public final ProgressSink sink;
    /**
     * Boxed, so null can be sent when no percentage is given.
     */
    public final Integer percent;
    public final long received;
    public final long total;

    public ProgressUpdate(ProgressSink sink, Integer percent, long received, long total) {
        this.sink = sink;
        this.percent = percent;
        this.received = received;
        this.total = total;
    }

    @Override
    public final void run() {
        // The keys keep this order because Maps.mapOf fills a LinkedHashMap.
        sink.success(Maps.mapOf(new KeyValuePair[]{
                new KeyValuePair("type", "apkProgress"),
                new KeyValuePair("percent", percent),
                new KeyValuePair("received", received),
                new KeyValuePair("total", total)}));
    }
}
