/*
 * A one-argument Kotlin function type with no members of its own.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface SuspendFunction extends Function1 {}
