/*
 * Lets a Sequence be iterated once. getAndSet(null) swaps the sequence out atomically, so
 * even concurrent callers get at most one iterator, and every later call goes to
 * Intrinsics.throwIllegalState.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class OnceSequence implements Sequence {
    public final AtomicReference sequenceRef;

    public OnceSequence(Sequence sequence) {
        this.sequenceRef = new AtomicReference(sequence);
    }

    @Override
    public final Iterator iterator() {
        Sequence sequence = (Sequence) this.sequenceRef.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        Intrinsics.throwIllegalState("This sequence can be consumed only once.");
        return null;
    }
}
