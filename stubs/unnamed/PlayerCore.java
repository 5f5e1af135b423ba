/*
 * Stand-in for part of the media library: the player's inner state that its callbacks reach: the
 * video size, the player listeners, the analytics hub and where cues go.
 */
package unnamed;

public final class PlayerCore {
    public VideoSizeInfo videoSize;
    public final ListenerSet listeners = new ListenerSet();
    public final AnalyticsHub analytics = new AnalyticsHub();
    public CueSink cueSink;
}
