/*
 * Stand-in for part of the media library: identifies one player instance, with its playback log
 * session.
 */
package unnamed;

public final class PlayerIdentity {
    public final LogSessionHolder logSessionHolder = new LogSessionHolder();
}
