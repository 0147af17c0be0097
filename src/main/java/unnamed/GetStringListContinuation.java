/*
 * Continuation state for a suspended getStringList call on the registrar. When resumed, it stores
 * the result, sets the sign bit of label, and calls getStringList again with null arguments and
 * itself.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetStringListContinuation extends ContinuationImpl {
    public PendingCall call;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return registrar.getStringList(null, null, this);
    }

    public GetStringListContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesAsyncApiRegistrar;
    }
    public final SharedPreferencesAsyncApiRegistrar registrar;
}
