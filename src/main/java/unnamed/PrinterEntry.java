package unnamed;

// A printer the app can send to.
public final class PrinterEntry {
    public final String name;
    public final String address;
    public final boolean likelyPrinter;

    public PrinterEntry(String name, String address, boolean likelyPrinter) {
        this.name = name;
        this.address = address;
        this.likelyPrinter = likelyPrinter;
    }
}
