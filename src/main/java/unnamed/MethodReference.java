/*
 * Base for Kotlin function-reference objects; it passes arity, owner class, name, signature and
 * flags to Kotlin's implementation.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;

public abstract class MethodReference extends FunctionReferenceImpl {
    public MethodReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
