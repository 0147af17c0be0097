/*
 * Runs a one-argument suspend function as a coroutine continuation. The first resume invokes the
 * function with this object as its continuation, a second resume returns the result it was handed,
 * and any later resume is rejected as already completed.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineStateMachine extends ContinuationImpl {
	public final SuspendFunction suspendFunction;
	public int label;

	public CoroutineStateMachine(
			SuspendFunction suspendFunction, Continuation continuation) {
		super(continuation);
		this.suspendFunction = suspendFunction;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		if (this.label != 0) {
			if (this.label == 1) {
				this.label = 2;
				ResultKt.throwOnFailure(result);
				return result;
			} else {
				Errors.illegalState("This coroutine had already completed");
				return null;
			}
		} else {
			// The label moves to 1 before the call, so the next resume takes the label 1 branch.
			this.label = 1;
			ResultKt.throwOnFailure(result);
			SuspendFunction function = this.suspendFunction;
			ArityChecks.checkArity(1, function);
			return function.invoke(this);
		}
	}
}
