// Stand-in for kotlinx's AbstractCoroutine: a job with a body, completed when the body resumes it.
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import java.util.concurrent.CancellationException;

public abstract class JobCancelable extends JobBase implements Continuation<Object> {
    public JobCancelable(CoroutineContext parentContext, boolean initParentJob) {
        super(parentContext);
        JobBase parent = parentContext.get(JobKeys.JOB);
        if (initParentJob && parent != null) {
            PARENT_HANDLE.set(this, new ParentHandle(parent));
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return context;
    }

    // A body that ends normally after the job began cancelling still ends the job cancelled.
    @Override
    public final void resumeWith(Object result) {
        Object state = result instanceof Result.Failure ? new ExceptionalState(((Result.Failure) result).exception) : result;
        Object current = stateUpdater.get(this);
        if (current instanceof FinishingState && !(state instanceof ExceptionalState)) {
            state = new ExceptionalState(((FinishingState) current).rootCause);
        }
        // Here a second resume just overwrites the state, while kotlinx throws
        // IllegalStateException for a job already complete.
        stateUpdater.set(this, state);
        if (state instanceof ExceptionalState) {
            Throwable cause = ((ExceptionalState) state).cause;
            // Here handled is just whether the cause is a CancellationException, while kotlinx
            // passes whether the exception was handled.
            onCancelled(cause, cause instanceof CancellationException);
        } else {
            onSuccess(state);
        }
        afterResume(state);
    }

    public void onCancelled(Throwable cause, boolean handled) {}

    public void onSuccess(Object value) {}

    public void afterResume(Object state) {}
}
