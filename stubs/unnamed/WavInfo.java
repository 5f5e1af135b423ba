/*
 * Part of the player stand-in: the duration of a WAV (RIFF) file, from its data chunk size and
 * byte rate, and the frames of its ID3v2 tag (v2.3 or v2.4, at the start of the file or in an
 * "id3 " or "ID3 " chunk): SYLT and USLT as binary frames, T*** as text frames, COMM as comments.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class WavInfo {
    final long durationMs;
    /** Null when the file has no tag frames. */
    final MediaTags tags;

    WavInfo(byte[] b) throws IOException {
        List<TagEntry> entries = new ArrayList<>();
        int start = has(b, 0, "ID3") ? readId3(b, 0, entries) : 0;
        if (!has(b, start, "RIFF") || !has(b, start + 8, "WAVE")) {
            throw new IOException("Not a WAV file");
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        long dataSize = -1;
        long p = start + 12;
        while (p + 8 <= b.length) {
            int at = (int) p;
            long size = le.getInt(at + 4) & 0xffffffffL;
            if (has(b, at, "fmt ")) {
                byteRate = le.getInt(at + 16) & 0xffffffffL;
            } else if (has(b, at, "data")) {
                dataSize = Math.min(size, b.length - at - 8);
            } else if (has(b, at, "id3 ") || has(b, at, "ID3 ")) {
                readId3(b, at + 8, entries);
            }
            p += 8 + size + (size & 1);
        }
        if (byteRate == 0 || dataSize < 0) {
            throw new IOException("No audio data");
        }
        durationMs = dataSize * 1000 / byteRate;
        tags = entries.isEmpty() ? null : new MediaTags(entries.toArray(new TagEntry[0]));
    }

    private static boolean has(byte[] b, int at, String id) {
        return at + id.length() <= b.length && new String(b, at, id.length(), Charsets.latin1).equals(id);
    }

    private static int syncsafe(byte[] b, int at) {
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
    }

    /** Adds the frames of the tag at `at` to entries; returns the index just past the tag. */
    private static int readId3(byte[] b, int at, List<TagEntry> entries) {
        int version = b[at + 3];
        int flags = b[at + 5];
        int end = at + 10 + syncsafe(b, at + 6);
        int p = at + 10;
        if ((flags & 0x40) != 0) {
            // extended header: v2.4 gives its whole size, v2.3 the size after the size field
            p += version == 4 ? syncsafe(b, p) : 4 + ByteBuffer.wrap(b).getInt(p);
        }
        while ((version == 3 || version == 4) && p + 10 <= Math.min(end, b.length) && b[p] != 0) {
            String id = new String(b, p, 4, Charsets.latin1);
            int size = version == 4 ? syncsafe(b, p + 4) : ByteBuffer.wrap(b).getInt(p + 4);
            byte[] data = Arrays.copyOfRange(b, p + 10, Math.min(p + 10 + size, b.length));
            p += 10 + size;
            if (data.length > 0) {
                TagEntry entry = frame(id, data);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
        return end + ((flags & 0x10) != 0 ? 10 : 0);
    }

    private static TagEntry frame(String id, byte[] data) {
        if (id.equals("SYLT") || id.equals("USLT")) {
            return new BinaryFrame(id, data);
        }
        if (id.equals("TXXX")) {
            List<String> parts = strings(data, 1);
            return new TextFrame(id, parts.get(0), ImmutableList.copyOf(parts.subList(1, parts.size())));
        }
        if (id.startsWith("T")) {
            return new TextFrame(id, null, ImmutableList.copyOf(strings(data, 1)));
        }
        if (id.equals("COMM") && data.length >= 4) {
            List<String> parts = strings(data, 4);
            return new CommentTag(parts.get(0), parts.size() > 1 ? parts.get(1) : "");
        }
        return null;
    }

    /** The terminated strings from `from` on, in the frame's text encoding (data[0]); at least one. */
    private static List<String> strings(byte[] data, int from) {
        int encoding = data[0];
        List<String> parts = new ArrayList<>();
        int p = from;
        do {
            int end = LyricsFrames.terminatorIndex(data, p, encoding);
            parts.add(LyricsFrames.decodeText(p, end, encoding, data));
            p = end + (encoding == 1 || encoding == 2 ? 2 : 1);
        } while (p < data.length);
        return parts;
    }
}
