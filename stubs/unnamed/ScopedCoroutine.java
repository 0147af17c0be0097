// Stand-in for kotlinx's ScopeCoroutine: a scope's job that hands its result on to the caller's continuation.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class ScopedCoroutine extends JobCancelable {
    public final Continuation delegate;

    public ScopedCoroutine(CoroutineContext context, Continuation delegate) {
        super(context, true);
        this.delegate = delegate;
    }

    @Override
    public void afterResume(Object state) {
        delegate.resumeWith(CommonUtils.toState(state));
    }
}
