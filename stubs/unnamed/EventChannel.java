// Stand-in for Flutter's EventChannel: names a channel on the engine for a stream Dart listens to.
package unnamed;

public final class EventChannel {
    private final FlutterEngine engine;
    private final String name;

    public EventChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        engine.setStreamHandler(name, handler);
    }
}
