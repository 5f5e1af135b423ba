/*
 * A view of a random-access list with each element passed through mapper; its list iterators are
 * ListIteratorAdapters of kind 1.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class MappedRandomAccessList extends AbstractList implements RandomAccess {
    public final List from;
    public final Function mapper;

    public MappedRandomAccessList(List from, Function mapper) {
        this.from = from;
        this.mapper = mapper;
    }

    @Override
    public Object get(int index) {
        return this.mapper.apply(this.from.get(index));
    }

    @Override
    public int size() {
        return this.from.size();
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ListIteratorAdapter(this, this.from.listIterator(index), 1);
    }
}
