// Stand-in for kotlinx's JobSupport: a job in a coroutine context, with its state and its parent handle.
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public class JobBase extends AbstractCoroutineContextElement {
    // The state is ACTIVE, then a FinishingState while cancelling, then the result or an ExceptionalState.
    public static final AtomicReferenceFieldUpdater<JobBase, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(JobBase.class, Object.class, "state");
    public static final AtomicReferenceFieldUpdater<JobBase, Object> PARENT_HANDLE =
            AtomicReferenceFieldUpdater.newUpdater(JobBase.class, Object.class, "parentHandle");
    public static final NamedToken ACTIVE = new NamedToken("ACTIVE", 3);
    private volatile Object state = ACTIVE;
    private volatile Object parentHandle;
    // The parent context with this job in it.
    public final CoroutineContext context;

    public JobBase(CoroutineContext parentContext) {
        super(JobKeys.JOB);
        this.context = parentContext.plus(this);
    }

    // Starts cancelling an active job; false if it was already cancelling or complete.
    public final boolean cancelInternal(Throwable cause) {
        return stateUpdater.compareAndSet(this, ACTIVE, new FinishingState(cause));
    }

    public String getCancellationMessage() {
        return "Job was cancelled";
    }
}
