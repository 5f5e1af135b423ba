/*
 * Helpers for ID3 lyrics frames: the tag keys that hold lyrics, where a text ends and how its
 * bytes decode. Text encodings: 0 ISO-8859-1, 1 UTF-16 with a byte order mark, 2 UTF-16BE,
 * 3 UTF-8; 1 and 2 end with two zero bytes, 0 and 3 with one.
 */
package unnamed;

import com.google.common.collect.ImmutableSet;

import java.nio.charset.Charset;
import java.util.Set;

public final class LyricsFrames {
    public static final Set<String> LYRIC_KEYS = ImmutableSet.of("LYRICS", "UNSYNCEDLYRICS", "UNSYNCED LYRICS");

    /** The index of the terminator of the text starting at from, or data.length when there is none. */
    public static int terminatorIndex(byte[] data, int from, int encoding) {
        if (encoding != 1 && encoding != 2) {
            for (int i = from; i < data.length; i++) {
                if (data[i] == 0) {
                    return i;
                }
            }
            return data.length;
        }
        for (int i = from; i + 1 < data.length; i += 2) {
            if (data[i] == 0 && data[i + 1] == 0) {
                return i;
            }
        }
        return data.length;
    }

    public static String decodeText(int from, int to, int encoding, byte[] data) {
        if (to <= from || from >= data.length) {
            return "";
        }
        Charset charset = encoding == 1 ? Charsets.utf16 : encoding == 2 ? Charsets.utf16Be : encoding == 3 ? Charsets.utf8 : Charsets.latin1;
        return new String(data, from, Math.min(to, data.length) - from, charset);
    }
}
