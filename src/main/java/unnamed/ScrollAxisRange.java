/*
 * Pairs suppliers for a scroll axis's current and maximum values; toString reads both at call time
 * and casts them to Number, so each supplier must yield a number.
 */
package unnamed;

import java.util.function.Supplier;

public final class ScrollAxisRange {
    public final Supplier value;
    public final Supplier maxValue;

    public ScrollAxisRange(Supplier value, Supplier maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }

    public final String toString() {
        return "ScrollAxisRange(value=" + ((Number) this.value.get()).floatValue() + ", maxValue=" + ((Number) this.maxValue.get()).floatValue() + ", reverseScrolling=false)";
    }
}
