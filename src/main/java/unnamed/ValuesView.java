/*
 * A live view of a HashMapBuilder's values. size, contains, clear and iteration read through to
 * the map, and removals delete whole mappings from it. Adding always throws, because a value alone
 * has no key. Every removing call runs checkMutable on the map first.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.AbstractMutableCollection;

public final class ValuesView extends AbstractMutableCollection {
    public final HashMapBuilder map;

    public ValuesView(HashMapBuilder map) {
        this.map = map;
    }

    @Override
    public final int getSize() {
        return this.map.length;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MapIterator(this.map, 2);
    }

    @Override
    public final boolean remove(Object obj) {
        HashMapBuilder builder = this.map;
        builder.checkMutable();
        // Removes only the first mapping indexOfValue finds, so when two keys share the value one
        // mapping remains. A negative index means the value is absent.
        int position = builder.indexOfValue(obj);
        if (position < 0) {
            return false;
        }
        builder.removeAt(position);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        this.map.checkMutable();
        // The mutability check runs before the inherited bulk operation, whether or not anything
        // matches.
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        this.map.checkMutable();
        return super.retainAll(collection);
    }
}
