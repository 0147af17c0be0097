/*
 * Coroutine wrapper that resumes its delegate with thread context elements installed. A thread
 * local holds the context and old state to restore after an undispatched start. The constructor
 * and setThreadLocal fill the holder, afterResume restores and clears it, and wasThreadLocalUsed
 * tells afterResume whether it must still restore.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class UndispatchedCoroutine extends ScopedCoroutine {
	private volatile boolean threadLocalIsSet;
	public final ThreadLocal contextHolder = new ThreadLocal();

	public UndispatchedCoroutine(CoroutineContext context, Continuation continuation) {
		// UndispatchedTag is added only when absent, so the context carries it once.
		super(context.get(UndispatchedTag.INSTANCE) == null ? context.plus(UndispatchedTag.INSTANCE) : context, continuation);
		// Without a dispatcher the thread context is updated right away and remembered for restoring.
		if (!(continuation.getContext().get(ContextKeys.INTERCEPTOR) instanceof TaskDispatcher)) {
			// Updating and then restoring at once captures the previous state without leaving the
			// new context installed.
			Object oldState = CommonUtils.updateThreadContext(context, null);
			CommonUtils.restoreThreadContext(context, oldState);
			setThreadLocal(context, oldState);
		}
	}

	public final boolean wasThreadLocalUsed() {
		// Returns false only when the holder was set at some point and is now empty on this
		// thread. The holder is cleared in every case.
		boolean used = this.threadLocalIsSet && this.contextHolder.get() == null;
		this.contextHolder.remove();
		return !used;
	}

	public final void setThreadLocal(CoroutineContext context, Object obj) {
		this.threadLocalIsSet = true;
		this.contextHolder.set(new ValuePair(context, obj));
	}

	@Override
	public void afterResume(Object obj) {
		if (this.threadLocalIsSet) {
			ValuePair saved = (ValuePair) this.contextHolder.get();
			if (saved != null) {
				CommonUtils.restoreThreadContext((CoroutineContext) saved.first, saved.second);
			}
			this.contextHolder.remove();
		}
		Object state = CommonUtils.toState(obj);
		Continuation continuation = this.delegate;
		CoroutineContext context = continuation.getContext();
		Object oldState = CommonUtils.updateThreadContext(context, null);
		// When there are no thread elements nothing was swapped, so no undispatched coroutine is
		// looked up.
		UndispatchedCoroutine undispatched = oldState != CommonUtils.NO_THREAD_ELEMENTS ? CommonUtils.updateUndispatchedCompletion(continuation, context, oldState) : null;
		try {
			this.delegate.resumeWith(state);
		} finally {
			// Restoring is skipped only when that coroutine's holder was already consumed, meaning
			// it was set and is now empty.
			if (undispatched == null || undispatched.wasThreadLocalUsed()) {
				CommonUtils.restoreThreadContext(context, oldState);
			}
		}
	}
}
