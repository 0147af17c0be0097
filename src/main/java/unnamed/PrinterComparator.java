/*
 * Compares PrinterEntry objects by the given key and breaks ties by name with case ignored; with
 * PrinterSortKey, for example, likely printers come first and each group is sorted A to Z.
 */
package unnamed;

import java.util.Comparator;

// Orders by the first key, then by name ignoring case.
public final class PrinterComparator implements Comparator<Object> {
    public final PrinterSortKey first;

    public PrinterComparator(PrinterSortKey first) {
        this.first = first;
    }

    @Override
    public int compare(Object a, Object b) {
        // An argument that is not a PrinterEntry throws ClassCastException.
        PrinterEntry left = (PrinterEntry) a;
        PrinterEntry right = (PrinterEntry) b;
        int result = first.compare(left, right);
        return result != 0 ? result : String.CASE_INSENSITIVE_ORDER.compare(left.name, right.name);
    }
}
