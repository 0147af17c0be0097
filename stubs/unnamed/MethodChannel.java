// Stand-in for Flutter's MethodChannel: names a channel on the engine for method calls from Dart.
package unnamed;

public final class MethodChannel {
    private final FlutterEngine engine;
    private final String name;

    public MethodChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        engine.setMethodCallHandler(name, handler);
    }
}
