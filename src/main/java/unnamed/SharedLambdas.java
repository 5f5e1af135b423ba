/*
 * Shared operations. JOIN appends an element's text to a comma-separated string.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SharedLambdas {
    public static final Function2 JOIN = (text, element) -> ((String) text).isEmpty() ? String.valueOf(element) : text + ", " + element;
}
