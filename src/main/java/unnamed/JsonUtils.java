/*
 * JSON helpers of the phone protocol: every message is an object whose type is under "t", and a
 * song list ("canciones") is an array of song objects (keys in the README).
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
    public static JSONObject newMessage(String type) {
        return new JSONObject(Collections.singletonMap("t", type));
    }

    /** An empty list for a missing array; entries that are not objects are skipped. */
    public static List<SongEntry> parseSongs(JSONArray canciones) {
        ArrayList<SongEntry> songs = new ArrayList<>();
        for (int i = 0; canciones != null && i < canciones.length(); i++) {
            JSONObject c = canciones.optJSONObject(i);
            if (c != null) {
                songs.add(new SongEntry(c.optString("id"), c.optString("titulo"), c.optString("artista"), c.optString("album"),
                        -1L, 0L, (float) c.optDouble("ganancia", 1.0), 0.0f, c.optLong("secuencia", -1L), c.optInt("posicion", 0)));
            }
        }
        return songs;
    }
}
