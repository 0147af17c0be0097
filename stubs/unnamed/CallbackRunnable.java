// Stand-in for a Kotlin/D8 lambda class: which lambda (id) and what it captured.
package unnamed;

public final class CallbackRunnable {
    public final int id;
    public final Object target;

    public CallbackRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }
}
