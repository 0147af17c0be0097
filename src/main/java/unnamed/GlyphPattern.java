package unnamed;

// One character of the 5x7 font: seven rows of five bits.
public final class GlyphPattern {
    public final char character;
    public final int[] rows;

    public GlyphPattern(char character, int[] rows) {
        this.character = character;
        this.rows = rows;
    }
}
