/*
 * An iterator over a backing iterator that passes each element through mapValue; remove removes
 * from the backing iterator.
 */
package unnamed;

import java.util.Iterator;

public abstract class TransformingIterator implements Iterator {
    public final Iterator backing;

    public TransformingIterator(Iterator backing) {
        this.backing = backing;
    }

    public abstract Object mapValue(Object value);

    @Override
    public final boolean hasNext() {
        return this.backing.hasNext();
    }

    @Override
    public final Object next() {
        return mapValue(this.backing.next());
    }

    @Override
    public final void remove() {
        this.backing.remove();
    }
}
