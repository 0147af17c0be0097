package unnamed;

public final class ResultContinuation extends ContinuationBase {
	public final SuspendingTask owner;
	public Object result;
	public int resultState;

	public ResultContinuation(SuspendingTask task, ContinuationBase completion) {
		super(completion);
		this.owner = task;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.resultState |= Integer.MIN_VALUE;
		return this.owner.execute(null, this);
	}
}
