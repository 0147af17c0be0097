/*
 * Holds the registered font glyphs in one shared map keyed by character.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

// The 5x7 font, by character.
public final class GlyphTable {
    public static final Map<Character, GlyphPattern> GLYPHS = new HashMap<>();

    private GlyphTable() {}

    public static synchronized void register(GlyphPattern[] glyphs) {
        // A later glyph for the same character replaces the earlier one.
        for (GlyphPattern glyph : glyphs) GLYPHS.put(glyph.character, glyph);
    }
}
