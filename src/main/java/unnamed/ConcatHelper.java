/*
 * Joins any values into one string by their string forms; a null part appends as "null".
 */
package unnamed;

public final class ConcatHelper {
    private ConcatHelper() {}

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) builder.append(part);
        return builder.toString();
    }
}
