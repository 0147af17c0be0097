/*
 * Function reference to ValueCollector.emit, so emit can be passed as a three-argument function
 * taking the collector, the value and the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class EmitFunctionReference extends MethodReference implements TriFunction {
  /**
   * Shared instance; its arity of 3 matches the three arguments of invoke.
   */
  public static final EmitFunctionReference INSTANCE;

  static {
    INSTANCE = new EmitFunctionReference(3, ValueCollector.class, "emit",
        "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
  }

  @Override
  public final Object invoke(Object p1, Object p2, Object p3) {
    ValueCollector flowCollector = (ValueCollector) p1;
    return flowCollector.emit(p2, (Continuation) p3);
  }

  public EmitFunctionReference(int arity, Class clazz, String name, String sig, int flags) {
    super(arity, clazz, name, sig, flags);
  }
}
