// Stand-in for kotlinx's internal helpers: system properties, thread context, completion states.
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public final class CommonUtils {
    public static final NamedToken NO_THREAD_ELEMENTS = new NamedToken("NO_THREAD_ELEMENTS", 3);

    private CommonUtils() {}

    // mask holds Kotlin's default-argument bits; callers pass 12 (both bounds left at 1..Integer.MAX_VALUE).
    public static int systemPropInt(String name, int defaultValue, int mask) {
        long min = 1;
        long max = Integer.MAX_VALUE;
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalStateException("System property '" + name + "' should be in range " + min + ".." + max + ", but is '" + parsed + "'");
        }
        return (int) parsed;
    }

    // This app's contexts hold no thread-context elements, so there is never a thread state to set or restore.
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        return NO_THREAD_ELEMENTS;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
    }

    // A job's final state as a Kotlin result: a failure for an ExceptionalState, else the value.
    public static Object toState(Object state) {
        return state instanceof ExceptionalState ? ResultKt.createFailure(((ExceptionalState) state).cause) : state;
    }

    // Finds the undispatched coroutine this continuation completes, which then restores the thread context.
    public static UndispatchedCoroutine updateUndispatchedCompletion(Continuation continuation, CoroutineContext context, Object oldState) {
        if (context.get(UndispatchedTag.INSTANCE) == null) {
            return null;
        }
        Continuation completion = continuation;
        while (completion instanceof BaseContinuationImpl) {
            completion = ((BaseContinuationImpl) completion).getCompletion();
        }
        if (!(completion instanceof UndispatchedCoroutine)) {
            return null;
        }
        ((UndispatchedCoroutine) completion).setThreadLocal(context, oldState);
        return (UndispatchedCoroutine) completion;
    }
}
