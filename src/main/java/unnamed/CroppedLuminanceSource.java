/*
 * Exposes the top-left width×height region of a row-major grayscale buffer whose rows are
 * rowStride bytes apart. The constructor rejects a region wider than the stride or taller than the
 * data. Whole-region and per-row reads copy out of the shared data array.
 */
package unnamed;

public final class CroppedLuminanceSource extends GrayscaleSource {
    public final byte[] data;
    public final int rowStride;
    public final int dataHeight;

    public CroppedLuminanceSource(byte[] data, int rowStride, int dataHeight, int width, int height) {
        super(width, height);
        if (width > rowStride || height > dataHeight) {
            Errors.illegalArgument("Crop rectangle does not fit within image data.");
        }
        this.data = data;
        this.rowStride = rowStride;
        this.dataHeight = dataHeight;
    }

    @Override // unnamed.GrayscaleSource
    public final byte[] getCroppedData() {
        byte[] source = this.data;
        int width = this.width;
        int height = this.height;
        int stride = this.rowStride;
        if (width == stride && height == this.dataHeight) {
            // Returns the backing array itself, not a copy, when the region covers the whole
            // buffer.
            return source;
        }
        byte[] cropped = new byte[width * height];
        // When width equals the stride, the rows are contiguous, so one copy of width*height bytes
        // is enough.
        if (width == stride) {
            System.arraycopy(source, 0, cropped, 0, cropped.length);
            return cropped;
        }
        int offset = 0;
        // For example, with stride 640 and width 480, row 1 copies source bytes 640..1119 into
        // cropped bytes 480..959.
        for (int row = 0; row < height; row++) {
            System.arraycopy(source, offset, cropped, row * width, width);
            offset += stride;
        }
        return cropped;
    }

    @Override // unnamed.GrayscaleSource
    public final byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= this.height) {
            Errors.illegalArgument("Requested row is outside the image: " + y);
            return null;
        }
        int width = this.width;
        // Reuses the caller's buffer when it holds at least width bytes; only the first width
        // bytes are filled.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        int stride = this.rowStride;
        // The region starts at column 0, so a row begins at y*stride.
        int offset = y * stride;
        byte[] source = this.data;
        System.arraycopy(source, offset, row, 0, width);
        return row;
    }
}
