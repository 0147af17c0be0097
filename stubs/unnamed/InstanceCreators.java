// Stand-in for protobuf's NewInstanceSchemas: the lite runtime's handler (the full runtime is absent).
package unnamed;

public final class InstanceCreators {
    public static final InstanceCreator lite = new InstanceCreator();
    public static final InstanceCreator full = null;

    private InstanceCreators() {}
}
