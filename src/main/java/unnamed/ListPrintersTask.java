/*
 * Converts each PrinterEntry from PrinterUtils.listPrinters into a map of name, address and
 * likelyPrinter, keeping the order given, and answers with that list. Any throwable becomes a
 * BT_ERROR error with its message and no details.
 */
package unnamed;

import java.util.ArrayList;

import media.onegroup.onepass.MainActivity;

// Lists the printers for listBondedPrinters and answers on the UI thread.
public final class ListPrintersTask implements Action {
    public final MainActivity activity;
    public final MethodResult result;

    public ListPrintersTask(MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public Object call() {
        try {
            ArrayList<Object> printers = new ArrayList<>();
            for (Object item : PrinterUtils.listPrinters(activity)) {
                // Every item must be a PrinterEntry; anything else throws ClassCastException into
                // the catch.
                PrinterEntry entry = (PrinterEntry) item;
                printers.add(Maps.mapOf(new KeyValuePair("name", entry.name),
                        new KeyValuePair("address", entry.address),
                        new KeyValuePair("likelyPrinter", entry.likelyPrinter)));
            }
            // Both the reply and the error are posted to the UI thread, so this task's own thread
            // never touches result.
            activity.runOnUiThread(() -> result.success(printers));
        } catch (Throwable t) {
            activity.runOnUiThread(() -> result.error("BT_ERROR", t.getMessage(), null));
        }
        // Returns null; the answer goes through result, not through the return value.
        return null;
    }
}
