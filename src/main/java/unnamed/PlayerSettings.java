/*
 * The settings the phone sends with "ajustes". The service uses autoLyrics (switch to the lyrics
 * view for synced lyrics), fadeSeconds (crossfade length, 0 for none) and equalizer
 * ("on;...;g1,g2,g3,g4,g5"); the rest is kept as sent.
 */
package unnamed;

public final class PlayerSettings {
    public final String accent;
    public final String style;
    public final int cu;
    public final boolean autoLyrics;
    public final int fadeSeconds;
    public final String equalizer;
    public final boolean replayGain;

    public PlayerSettings(String accent, String style, int cu, boolean autoLyrics, int fadeSeconds, String equalizer, boolean replayGain) {
        this.accent = accent;
        this.style = style;
        this.cu = cu;
        this.autoLyrics = autoLyrics;
        this.fadeSeconds = fadeSeconds;
        this.equalizer = equalizer;
        this.replayGain = replayGain;
    }
}
