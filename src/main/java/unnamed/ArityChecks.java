/*
 * Hands a function object to Kotlin's arity check, which runs before casting it to a function of
 * that arity.
 */
package unnamed;

import kotlin.jvm.internal.TypeIntrinsics;

public final class ArityChecks {
    private ArityChecks() {}

    public static Object checkArity(int arity, Object function) {
        return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
    }
}
