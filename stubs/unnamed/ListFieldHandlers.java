// Stand-in for protobuf's ListFieldSchemas: the lite runtime's handler (the full runtime is absent).
package unnamed;

public final class ListFieldHandlers {
    public static final ListFieldHandler lite = new ListFieldHandler();
    public static final ListFieldHandler full = null;

    private ListFieldHandlers() {}
}
