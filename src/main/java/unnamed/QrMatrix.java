/*
 * Holds the packed bitmap with its size: widthPx dots per row, widthBytes bytes per row,
 * heightDots rows, and the module count and dots per module used to scale the code.
 */
package unnamed;

// A QR code drawn as 1-bit rows, ready for the printer.
public final class QrMatrix {
    public final byte[] data;
    public final int widthPx;
    public final int widthBytes;
    public final int heightDots;
    public final int moduleCount;
    public final int moduleScale;

    public QrMatrix(byte[] data, int widthPx, int widthBytes, int heightDots, int moduleCount, int moduleScale) {
        this.data = data;
        this.widthPx = widthPx;
        this.widthBytes = widthBytes;
        this.heightDots = heightDots;
        this.moduleCount = moduleCount;
        this.moduleScale = moduleScale;
    }
}
