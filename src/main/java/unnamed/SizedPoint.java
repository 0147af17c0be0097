package unnamed;

public final class SizedPoint extends BasePoint {
    public final float moduleSize;
    public final int index;

    public SizedPoint(int index, float x, float y, float scale) {
        super(x, y);
        this.moduleSize = scale;
        this.index = index;
    }
}
