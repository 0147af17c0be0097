package unnamed;

import com.google.zxing.LuminanceSource;

// A ZXing luminance source whose whole matrix is its cropped data.
public abstract class GrayscaleSource extends LuminanceSource {
    public final int width;
    public final int height;

    protected GrayscaleSource(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
    }

    public abstract byte[] getCroppedData();

    @Override
    public byte[] getMatrix() {
        return getCroppedData();
    }
}
