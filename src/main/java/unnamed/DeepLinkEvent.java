package unnamed;

// Sends a deep link to the Dart event stream on the UI thread.
public final class DeepLinkEvent implements Runnable {
    public final ProgressSink sink;
    public final Object value;

    public DeepLinkEvent(ProgressSink sink, Object value) {
        this.sink = sink;
        this.value = value;
    }

    @Override
    public final void run() {
        sink.success(value);
    }
}
