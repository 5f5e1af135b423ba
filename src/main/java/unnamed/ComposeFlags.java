/*
 * Turns the changed flags a caller got into those it passes down. Bit 0 (force) and the stability
 * bits pass through; each parameter's two state bits go from "different" (10) to "same" (01),
 * since the caller has already seen the change, while "same" (01) and "static" (11) stay.
 */
package unnamed;

public final class ComposeFlags {
    private static final int LOW_BITS = 0x12492492;
    private static final int HIGH_BITS = LOW_BITS << 1;

    public static int changedFlags(int flags) {
        int low = flags & LOW_BITS;
        int high = flags & HIGH_BITS;
        return (flags & ~(LOW_BITS | HIGH_BITS)) | low | (high >> 1) | ((low << 1) & high);
    }
}
