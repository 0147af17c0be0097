// Stand-in for ZXing's finder comparator: orders possible finder-pattern centers by module size.
package unnamed;

import java.util.Comparator;

public final class PatternFactory implements Comparator<SizedPoint> {
    @Override
    public int compare(SizedPoint a, SizedPoint b) {
        return Float.compare(a.moduleSize, b.moduleSize);
    }
}
