// Stand-in for protobuf's SchemaUtil: the full runtime's message class and the unknown-field handlers.
package unnamed;

public final class SchemaUtils {
    // Only the lite runtime is on the class path, so the full runtime's parts are null.
    public static final Class<?> generatedMessageClass = find("com.google.protobuf.GeneratedMessage");
    public static final UnknownFieldHandler liteUnknownFields = new UnknownFieldHandler();
    public static final UnknownFieldHandler fullUnknownFields = null;

    private SchemaUtils() {}

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
