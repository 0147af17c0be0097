// Stand-in for kotlinx's CompletedExceptionally: the final state of a job that failed or was cancelled.
package unnamed;

public final class ExceptionalState {
    public final Throwable cause;

    public ExceptionalState(Throwable cause) {
        this.cause = cause;
    }
}
