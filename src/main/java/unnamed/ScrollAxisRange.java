/*
 * Pairs suppliers for a scroll axis's current and maximum values; toString reads both at call time
 * and casts them to Number, so each supplier must yield a number.
 */
package unnamed;

public final class ScrollAxisRange {
    public final ValueSupplier value;
    public final ValueSupplier maxValue;

    public ScrollAxisRange(ValueSupplier value, ValueSupplier maxValue) {
        this.value = value;
        this.maxValue = maxValue;
    }

    public final String toString() {
        return "ScrollAxisRange(value=" + ((Number) this.value.get()).floatValue() + ", maxValue=" + ((Number) this.maxValue.get()).floatValue() + ", reverseScrolling=false)";
    }
}
