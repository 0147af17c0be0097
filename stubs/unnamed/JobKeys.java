// Stand-in for kotlinx's Job.Key: the context key of a coroutine's job.
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class JobKeys {
    public static final CoroutineContext.Key<JobBase> JOB = new CoroutineContext.Key<JobBase>() {};

    private JobKeys() {}
}
