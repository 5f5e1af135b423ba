/*
 * Walks a HashMapBuilder's values in order (kind 2, the only kind used); remove deletes the whole
 * mapping of the value last returned.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapIterator implements Iterator {
    private final HashMapBuilder map;
    private int next;

    public MapIterator(HashMapBuilder map, int kind) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return this.next < this.map.length;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return this.map.values.get(this.next++);
    }

    @Override
    public void remove() {
        this.map.checkMutable();
        this.map.removeAt(--this.next);
    }
}
