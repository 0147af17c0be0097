/*
 * Holds the suspended state of PreferencesStore.setInt. On resume, invokeSuspend stores the
 * result, marks the label's high bit, and re-enters setInt with null and zero arguments alongside
 * this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetIntContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final PreferencesStore target;

  public SetIntContinuation(PreferencesStore target, Continuation completion) {
    super(completion);
    this.target = target;
  }
  
  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The high bit marks that the call is a resumption, not a fresh start.
    this.label |= 0x80000000;
    return target.setInt(null, 0L, null, this);
  }
}
