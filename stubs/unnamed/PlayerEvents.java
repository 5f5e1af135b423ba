/*
 * Stand-in for the media library's player events: the set of event flags changed together
 * (0 timeline, 1 media item transition, 4 playback state, 5 play-when-ready, 7 is playing,
 * 8 repeat mode, 11 position discontinuity).
 */
package unnamed;

public final class PlayerEvents {
    public final Flags flags;

    public PlayerEvents(int bits) {
        this.flags = new Flags(bits);
    }

    public static final class Flags {
        private final int bits;

        Flags(int bits) {
            this.bits = bits;
        }

        public boolean containsAny(int... events) {
            for (int event : events) {
                if ((bits & (1 << event)) != 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
