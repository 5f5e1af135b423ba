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
            JSONObject song = canciones.optJSONObject(i);
            if (song != null) {
                songs.add(new SongEntry(song.optString("id"), song.optString("titulo"), song.optString("artista"), song.optString("album"),
                        -1L, 0L, (float) song.optDouble("ganancia", 1.0), 0.0f, song.optLong("secuencia", -1L), song.optInt("posicion", 0)));
            }
        }
        return songs;
    }
}
