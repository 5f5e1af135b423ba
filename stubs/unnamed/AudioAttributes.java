/*
 * Stand-in for the media library's audio attributes. The player stand-in outputs no sound, so the
 * values are not kept.
 */
package unnamed;

public final class AudioAttributes {
    public AudioAttributes(int contentType, int flags, int usage, int allowedCapturePolicy, int spatializationBehavior,
                           boolean isContentSpatialized, boolean hapticChannelsMuted) {
    }
}
