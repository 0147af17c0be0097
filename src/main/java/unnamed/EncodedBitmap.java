package unnamed;

import com.google.zxing.qrcode.encoder.ByteMatrix;

// The result of encoding a QR code.
public final class EncodedBitmap {
    public final ByteMatrix value;

    public EncodedBitmap(ByteMatrix value) {
        this.value = value;
    }
}
