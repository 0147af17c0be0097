package unnamed;

// The result of encoding a QR code; value is ZXing's ByteMatrix.
public final class EncodedBitmap {
    public final Object value;

    public EncodedBitmap(Object value) {
        this.value = value;
    }
}
