/*
 * Coroutine state machine for execute. The first entry makes a ResultContinuation frame, starts a
 * named thread that runs the action, and returns COROUTINE_SUSPENDED. The thread posts the result,
 * or a failure wrapping what it threw, to the main looper, where resumeWith reenters execute at
 * label 1 and returns that result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// The step that suspends: a read or write of a SharedPreferences file runs on a background thread,
// and the caller resumes on the main thread, where Flutter takes replies.
public final class SuspendingTask {
    public final Object execute(Action input, Continuation cont) {
        ResultContinuation frame;
        // The sign bit of label marks a resume of this frame; it is cleared here before the
        // switch.
        if (cont instanceof ResultContinuation && (((ResultContinuation) cont).label & Integer.MIN_VALUE) != 0) {
            frame = (ResultContinuation) cont;
            frame.label -= Integer.MIN_VALUE;
        } else {
            // The cast requires the caller's continuation to be a ContinuationImpl.
            frame = new ResultContinuation(this, (ContinuationImpl) cont);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // label is set before the thread starts, so a resume that arrives finds state 1.
                frame.label = 1;
                final ResultContinuation suspended = frame;
                // Created on the calling thread; posting always goes to the main looper, whichever
                // thread called.
                final Handler main = new Handler(Looper.getMainLooper());
                PlatformCompat.startThread("shared_preferences", () -> {
                    Object value;
                    try {
                        value = input.call();
                    } catch (Throwable t) {
                        // A throw becomes a failure value, which throwOnFailure rethrows after the
                        // resume.
                        value = ResultKt.createFailure(t);
                    }
                    final Object outcome = value;
                    main.post(() -> suspended.resumeWith(outcome));
                    return Unit.INSTANCE;
                });
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            case 1:
                ResultKt.throwOnFailure(result);
                // On resume it returns the action's own result.
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
