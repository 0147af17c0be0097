// Stand-in for kotlinx's SendChannel: send without suspending (tryResume) or as a suspend call (tryResumeWith).
package unnamed;

import kotlin.coroutines.Continuation;

public interface Resumable {
    Object tryResume(Object value);

    Object tryResumeWith(Object value, Continuation continuation);
}
