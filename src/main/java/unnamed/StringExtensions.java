/*
 * Whitespace tests and trimming that also treat Unicode space characters as blank.
 */
package unnamed;

// Kotlin's string functions for Java callers.
public final class StringExtensions {
    private StringExtensions() {}

    public static boolean isWhitespace(char c) {
        // Counts both Java whitespace and Unicode space characters, so a no-break space also
        // counts.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * An empty text is blank, because the loop finds no character to reject.
     */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Strips both ends with the same test; for example "  a " gives "a", and an all-blank text
     * gives an empty subsequence.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) start++;
        while (end > start && isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(start, end);
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        // Uses String.contains, so the match is case-sensitive.
        return text.toString().contains(other);
    }
}
