/*
 * Stand-in for part of the media library: a media source with the one listener its period events
 * go to.
 */
package unnamed;

public final class MediaEventSource {
    public MediaEventListener listener;
}
