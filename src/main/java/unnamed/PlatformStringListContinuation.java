/*
 * Resumption frame for the suspending getPlatformEncodedStringList call. It keeps the registrar, a
 * captured value, the last result and a state label across suspensions.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlatformStringListContinuation extends ContinuationImpl {
	public final SharedPreferencesAsyncApiRegistrar registrar;
	public CapturedValue captured;
	public Object result;
	public int label;

	public PlatformStringListContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
		super(continuation);
		this.registrar = sharedPreferencesAsyncApiRegistrar;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The top bit of label flags a resumption. The method is then re-entered with null
		// arguments and this frame as its continuation.
		this.label |= Integer.MIN_VALUE;
		return this.registrar.getPlatformEncodedStringList(null, null, this);
	}
}
