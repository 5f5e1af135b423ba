/*
 * Chains two transforms so the second runs on the first's result.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ComposedTransform implements Transform {
    public final Transform first;
    public final Transform second;

    public ComposedTransform(Transform first, Transform second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object apply(Function2 writer, Object subject) {
        // Runs first, then second, on the same writer; for example, if first appends "a" and
        // second appends "b", an empty subject becomes "ab".
        Object result = this.first.apply(writer, subject);
        return this.second.apply(writer, result);
    }

    @Override
    public final boolean accepts(Function1 policy) {
        // Accepts a policy only when both parts accept it; when first refuses, second is never
        // asked.
        return this.first.accepts(policy) && this.second.accepts(policy);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ComposedTransform) {
            ComposedTransform that = (ComposedTransform) obj;
            return this.first.equals(that.first) && Intrinsics.areEqual(this.second, that.second);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines both hashes like equals, with second weighted by 31.
        return this.second.hashCode() * 31 + this.first.hashCode();
    }

    @Override
    public final String toString() {
        // Applies the chain to an empty string with the shared join operation and wraps the result
        // in brackets.
        String joined = (String) apply(SharedLambdas.JOIN, "");
        return "[" + joined + "]";
    }
}
