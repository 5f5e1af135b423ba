/*
 * A read-only ListIterator that forwards movement and index queries to a backing iterator and
 * passes each returned element through the owning list's mapper. kind chooses the owner type: 0
 * for MappedSequentialList and any other value for MappedRandomAccessList. add and set always
 * throw, so the mapped view cannot be changed through this iterator.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ListIterator;

public final class ListIteratorAdapter extends TransformingIterator implements ListIterator {
    public final int kind;
    public final AbstractList owner;

    public ListIteratorAdapter(AbstractList owner, ListIterator backing, int kind) {
        super(backing);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object mapValue(Object obj) {
        // The owner is cast according to kind; if kind and owner do not match, the first mapped
        // element throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ((MappedSequentialList) this.owner).mapper.apply(obj);
            default:
                return ((MappedRandomAccessList) this.owner).mapper.apply(obj);
        }
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object previous() {
        // backing is the iterator handed to the superclass; the constructor only accepts a
        // ListIterator, so this cast holds.
        return mapValue(((ListIterator) this.backing).previous());
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator) this.backing).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        // Indices come straight from the backing iterator, because mapping replaces each element
        // one-for-one and never changes positions.
        return ((ListIterator) this.backing).nextIndex();
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator) this.backing).previousIndex();
    }
}
