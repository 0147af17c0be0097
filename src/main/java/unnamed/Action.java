package unnamed;

// A task run on a named thread.
public interface Action {
    Object call();
}
