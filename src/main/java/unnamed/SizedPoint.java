/*
 * A 2D point that also carries an estimated module size and an integer count.
 */
package unnamed;

public final class SizedPoint extends BasePoint {
    public final float moduleSize;
    public final int count;

    public SizedPoint(int count, float x, float y, float moduleSize) {
        super(x, y);
        this.moduleSize = moduleSize;
        this.count = count;
    }
}
