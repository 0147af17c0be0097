/*
 * Takes a running count and one element of an emitter's coroutine context, and returns the count
 * updated against the collector's collectContext. For the Job key, it walks from the emitting job
 * up through ScopedCoroutine parents until it reaches the collector's job; ending anywhere else
 * throws the flow-invariant error. For other keys, a match adds one and a mismatch resets the
 * count to Integer.MIN_VALUE.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineEmissionCounter implements TwoArgFunction {
    public final CheckedCollector owner;

    public CoroutineEmissionCounter(CheckedCollector owner) { this.owner = owner; }

    @Override
    public final Object invoke(Object count, Object e) {
        int value = (int) count;
        CoroutineContext.Element element = (CoroutineContext.Element) e;
        CoroutineContext.Key key = element.getKey();
        CoroutineContext.Element expected = owner.collectContext.get(key);
        if (key == JobKeys.JOB) {
            JobBase childJob = (JobBase) expected;
            JobBase job = (JobBase) element;
            // Sube por los padres de las corrutinas de ámbito hasta el job esperado.
            while (true) {
                if (job == null) {
                    break;
                }
                // The walk stops at the expected job, or at the first job that is not a
                // ScopedCoroutine; only scoped wrappers are skipped.
                if (job == childJob || !(job instanceof ScopedCoroutine)) {
                    break;
                }
                ParentHandle handle = (ParentHandle) JobBase.PARENT_HANDLE.get((ScopedCoroutine) job);
                if (handle != null) {
                    // With no parent handle, job becomes null, so the walk ends without a match
                    // unless the expected job is also null.
                    job = handle.getParent();
                    continue;
                }
                job = null;
            }
            boolean sameJob;
            if (job == childJob) {
                sameJob = true;
            } else {
                sameJob = false;
            }

            if (sameJob) {
                // If neither context has a job, both sides are null and match, but nothing is
                // counted.
                if (childJob != null) {
                    ++value;
                }
            } else {
                StringBuilder message = (new StringBuilder("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of ")).append(job).append(", expected child of ").append(childJob).append(".\n\t\t").append("FlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\t").append("To mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                throw new IllegalStateException(message.toString());
            }
        } else if (element != expected) {
            // MIN_VALUE keeps the total hugely negative even after later increments; for example,
            // MIN_VALUE + 3 is still far below any real element count.
            value = Integer.MIN_VALUE;
        } else {
            ++value;
        }

        return value;
    }
}
