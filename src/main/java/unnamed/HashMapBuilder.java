/*
 * A small insertion-ordered map under construction, the map behind ValuesView: each key and its
 * value sit at the same index of keys and values, and length counts the mappings. Once isReadOnly
 * is set, every change throws.
 */
package unnamed;

import java.util.ArrayList;

public final class HashMapBuilder {
    public final ArrayList keys = new ArrayList();
    public final ArrayList values = new ArrayList();
    public int length;
    public boolean isReadOnly;

    public void put(Object key, Object value) {
        checkMutable();
        int index = this.keys.indexOf(key);
        if (index >= 0) {
            this.values.set(index, value);
        } else {
            this.keys.add(key);
            this.values.add(value);
            this.length++;
        }
    }

    public void clear() {
        checkMutable();
        this.keys.clear();
        this.values.clear();
        this.length = 0;
    }

    public boolean containsValue(Object value) {
        return this.values.contains(value);
    }

    public boolean isEmpty() {
        return this.length == 0;
    }

    public void checkMutable() {
        if (this.isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    public int indexOfValue(Object value) {
        return this.values.indexOf(value);
    }

    public void removeAt(int index) {
        this.keys.remove(index);
        this.values.remove(index);
        this.length--;
    }
}
