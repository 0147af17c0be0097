/*
 * Holds one LinkedNode and prints it as Removed[node].
 */
package unnamed;

public final class Removed {
    public final LinkedNode value;

    public Removed(LinkedNode value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.value + "]";
    }
}
