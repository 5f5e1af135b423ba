/*
 * The listener's taste as the phone sends it with "gusto": weighted words and artists.
 */
package unnamed;

import java.util.List;

import kotlin.Pair;

public final class TasteProfile {
    /** Each word with its weight. */
    public final List<Pair<String, Double>> words;
    public final List<String> artists;

    public TasteProfile(List<Pair<String, Double>> words, List<String> artists) {
        this.words = words;
        this.artists = artists;
    }
}
