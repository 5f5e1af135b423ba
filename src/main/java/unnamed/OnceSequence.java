/*
 * Lets a GeneratedSequence be iterated once. getAndSet(null) swaps the sequence out atomically, so
 * even concurrent callers get at most one iterator, and every later call goes to
 * Failures.illegalState.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements ValueSequence {
    public final AtomicReference consumed;

    public OnceSequence(GeneratedSequence sequence) {
        this.consumed = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {
        ValueSequence sequence = (ValueSequence) this.consumed.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        Failures.illegalState("This sequence can be consumed only once.");
        return null;
    }
}
