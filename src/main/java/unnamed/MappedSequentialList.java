/*
 * A view of a sequential list with each element passed through mapper, walked with a
 * ListIteratorAdapter of kind 0.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class MappedSequentialList extends AbstractSequentialList {
    public final List from;
    public final Function mapper;

    public MappedSequentialList(List from, Function mapper) {
        this.from = from;
        this.mapper = mapper;
    }

    @Override
    public int size() {
        return this.from.size();
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ListIteratorAdapter(this, this.from.listIterator(index), 0);
    }
}
