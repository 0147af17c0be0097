// Stand-in for kotlinx's SafeCollector: a flow collector that knows the context it collects in.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CheckedCollector {
    public final CoroutineContext collectContext;

    public CheckedCollector(CoroutineContext collectContext) {
        this.collectContext = collectContext;
    }
}
