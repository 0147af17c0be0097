// Stand-in for kotlinx's FlowCollector: takes each value a flow emits (a suspend call).
package unnamed;

import kotlin.coroutines.Continuation;

public interface ValueCollector {
    Object emit(Object value, Continuation continuation);
}
