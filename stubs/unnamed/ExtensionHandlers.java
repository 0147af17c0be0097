// Stand-in for protobuf's ExtensionSchemas: the lite runtime's extension handler (the full runtime is absent).
package unnamed;

public final class ExtensionHandlers {
    public static final ExtensionHandler lite = new ExtensionHandler();
    public static final ExtensionHandler full = null;

    private ExtensionHandlers() {}
}
