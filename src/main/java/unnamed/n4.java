package unnamed;

// Sends a value (a deep link) to the Dart event stream on the UI thread.
public final class n4 implements Runnable {
    public final int variant;
    public final ProgressSink sink;
    public final Object value;

    public n4(int variant, ProgressSink sink, Object value) {
        this.variant = variant;
        this.sink = sink;
        this.value = value;
    }

    @Override
    public final void run() {
        sink.success(value);
    }
}
