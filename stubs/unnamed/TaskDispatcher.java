// Stand-in for kotlinx's CoroutineDispatcher: the continuation interceptor that dispatches resumptions.
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.ContinuationInterceptor;

public abstract class TaskDispatcher extends AbstractCoroutineContextElement implements ContinuationInterceptor {
    protected TaskDispatcher() {
        super(ContinuationInterceptor.Key);
    }
}
