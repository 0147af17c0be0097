/*
 * Caches one Action's result: the first getValue runs it under the object's lock, and later calls
 * return the stored value.
 */
package unnamed;

// A value computed once, on first use.
public final class LazyValue {
    /**
     * Set to null after the first run; null marks the value as computed, even when that value is
     * null.
     */
    private Action initializer;
    private Object value;

    public LazyValue(Action initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            // If call throws, initializer stays set, so the next getValue tries again.
            value = initializer.call();
            initializer = null;
        }
        return value;
    }
}
