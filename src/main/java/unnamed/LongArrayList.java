/*
 * A growable list of primitive longs whose mode is fixed by the constructor. The capacity
 * constructor gives a plain append list, and the no-argument one gives a set-like list that
 * silently skips values already present. Live values are elements[0, size). get checks bounds
 * against size rather than array length, and remove shifts later values down to close the gap.
 */
package unnamed;

import java.util.Arrays;

public final class LongArrayList {
    // 0: plain list, 1: keeps each value only once
    public final int mode;
    public long[] elements;
    public int size;

    /**
     * Mode 0 grows by doubling, so a capacity of 0 would stay 0 and the first add would fail;
     * callers need a capacity of at least 1.
     */
    public LongArrayList(int capacity) {
        this.mode = 0;
        this.elements = new long[capacity];
    }

    public LongArrayList() {
        this.mode = 1;
        this.elements = new long[0];
    }

    public final void add(long value) {
        switch (this.mode) {
            case 0:
                int count = this.size;
                long[] values = this.elements;
                // When the array is full it doubles, for example from 4 slots holding 4 values to
                // 8.
                if (count == values.length) {
                    values = Arrays.copyOf(values, count * 2);
                    this.elements = values;
                }
                values[count] = value;
                this.size = count + 1;
                break;
            default:
                // contains is a linear scan, so each set-mode add costs O(size); a duplicate is
                // dropped without any signal.
                if (!contains(value)) {
                    int position = this.size;
                    long[] current = this.elements;
                    if (position >= current.length) {
                        // Grows to the larger of position+1 and double the length; for example a
                        // full 3-slot array becomes 6.
                        long[] grown = Arrays.copyOf(current, Math.max(position + 1, current.length * 2));
                        this.elements = grown;
                        grown[position] = value;
                    } else {
                        current[position] = value;
                    }
                    if (position >= this.size) {
                        this.size = position + 1;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Appends every value with no duplicate check in either mode. It grows to the larger of double
     * the length and the needed size: length 10 with size 9 plus 3 values needs 12 and grows to
     * 20.
     */
    public final void addAll(long[] values) {
        int length = this.size + values.length;
        long[] current = this.elements;
        if (length > current.length) {
            current = Arrays.copyOf(current, Math.max(current.length * 2, length));
            this.elements = current;
        }
        System.arraycopy(values, 0, current, this.size, values.length);
        this.size = length;
    }

    public final boolean contains(long value) {
        int count = this.size;
        for (int i = 0; i < count; i++) {
            if (this.elements[i] == value) {
                return true;
            }
        }
        return false;
    }

    public final long get(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(Helpers.builderWithInt(index, "Invalid index ", ", size is ").append(this.size).toString());
        }
        return this.elements[index];
    }

    /**
     * Removes only the first occurrence and ignores absent values. For example, removing 7 from
     * [5,7,9] copies 9 into slot 1 and sets size to 2, leaving a stale value past size.
     */
    public final void remove(long value) {
        int count = this.size;
        for (int i = 0; i < count; i++) {
            if (value == this.elements[i]) {
                int last = this.size - 1;
                while (i < last) {
                    long[] values = this.elements;
                    int next = i + 1;
                    values[i] = values[next];
                    i = next;
                }
                this.size--;
                return;
            }
        }
    }
}
