/*
 * Reads a taste profile from the "gusto" command or from its saved copy, which share one form:
 * "palabras" as [{"p": word, "w": weight}] and "artistas" as a list of names.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommonUtils {
    public static TasteProfile parseTaste(JSONObject json) {
        ArrayList<Pair<String, Double>> words = new ArrayList<>();
        JSONArray palabras = json.optJSONArray("palabras");
        for (int i = 0; palabras != null && i < palabras.length(); i++) {
            JSONObject word = palabras.optJSONObject(i);
            if (word != null) {
                words.add(new Pair<>(word.optString("p"), word.optDouble("w", 1.0)));
            }
        }
        ArrayList<String> artists = new ArrayList<>();
        JSONArray artistas = json.optJSONArray("artistas");
        for (int i = 0; artistas != null && i < artistas.length(); i++) {
            artists.add(artistas.optString(i));
        }
        return new TasteProfile(words, artists);
    }
}
