/*
 * A chainable transform: apply folds the transform into a value with an operation, and accepts
 * tells whether it satisfies a predicate.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface Transform {
    Object apply(Function2 operation, Object initial);

    boolean accepts(Function1 policy);
}
