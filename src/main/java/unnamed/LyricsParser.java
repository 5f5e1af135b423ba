/*
 * Turns lyrics text into SyncedLyrics when its lines start with LRC time tags such as [01:02.50]
 * (a line may carry several), else into plain Lyrics. Lines without a time tag, such as [ar:...]
 * headers, are left out of synced lyrics.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricsParser {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    public static Lyrics parse(String text) {
        ArrayList<TimedLine> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            Matcher tag = TIME_TAG.matcher(line);
            ArrayList<Long> times = new ArrayList<>();
            int end = 0;
            while (tag.find() && tag.start() == end) {
                String fraction = tag.group(3) == null ? "0" : tag.group(3);
                long fractionMs = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                times.add(Long.parseLong(tag.group(1)) * 60000L + Long.parseLong(tag.group(2)) * 1000L + fractionMs);
                end = tag.end();
            }
            for (long time : times) {
                lines.add(new TimedLine(time, line.substring(end).trim()));
            }
        }
        if (lines.isEmpty()) {
            return new Lyrics(text);
        }
        lines.sort(Comparator.comparingLong(line -> line.timeMs));
        return new SyncedLyrics(lines);
    }
}
