/*
 * Orders entries by likelyPrinter alone; entries with equal values compare as 0.
 */
package unnamed;

import java.util.Comparator;

// Likely printers first.
public final class PrinterSortKey implements Comparator<PrinterEntry> {
    @Override
    public int compare(PrinterEntry a, PrinterEntry b) {
        // The arguments are reversed so that true sorts before false.
        return Boolean.compare(b.likelyPrinter, a.likelyPrinter);
    }
}
