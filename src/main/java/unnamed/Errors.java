/*
 * Static calls that raise the standard unchecked exceptions; they return void, so the compiler
 * does not know they throw and a caller still needs its own return.
 */
package unnamed;

// Each method throws.
public final class Errors {
    private Errors() {}

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void unsupportedOperation() {
        throw new UnsupportedOperationException();
    }

    public static void classCast() {
        throw new ClassCastException();
    }

    /**
     * Unlike the others, this throws only on null, with a message such as "key must not be null".
     */
    public static void notNull(Object value, String name) {
        if (value == null) throw new NullPointerException(name + " must not be null");
    }
}
