/*
 * Resumption frame for SuspendingTask.execute. invokeSuspend stores the result, flags label with
 * its top bit and re-enters execute with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
	public final SuspendingTask owner;
	public Object result;
	public int label;

	public ResultContinuation(SuspendingTask task, ContinuationImpl completion) {
		super(completion);
		this.owner = task;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.owner.execute(null, this);
	}
}
