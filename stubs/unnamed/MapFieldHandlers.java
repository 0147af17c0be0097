// Stand-in for protobuf's MapFieldSchemas: the lite runtime's handler (the full runtime is absent).
package unnamed;

public final class MapFieldHandlers {
    public static final MapFieldHandler lite = new MapFieldHandler();
    public static final MapFieldHandler full = null;

    private MapFieldHandlers() {}
}
