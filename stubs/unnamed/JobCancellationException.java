// Stand-in for kotlinx's JobCancellationException: the cancellation of a job, naming the job.
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {
    public final transient JobBase job;

    public JobCancellationException(String message, Throwable cause, JobBase job) {
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }
}
