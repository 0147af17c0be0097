/*
 * Holds the suspended state of SharedPreferencesApiRegistrar.setDeprecatedStringList. On resume,
 * invokeSuspend records the result, sets the label's high bit, and calls the method again with
 * null arguments and this continuation, which carries the saved state.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetStringListContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SharedPreferencesApiRegistrar target;

  public SetStringListContinuation(SharedPreferencesApiRegistrar target, Continuation completion) {
    super(completion);
    this.target = target;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= 0x80000000;
    return target.setDeprecatedStringList(null, null, this);
  }
}
