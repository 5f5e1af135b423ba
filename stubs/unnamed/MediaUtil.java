/*
 * Stand-in for part of the media library: shared helpers, a line naming the device and language tag
 * normalisation.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public final class MediaUtil {
    /** Set when the class loads, not a compile-time constant, so reading it loads the class. */
    public static final String DEVICE_INFO;

    static {
        DEVICE_INFO = Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** Lower-cases a tag and joins its parts with '-', so "EN_us" gives "en-us"; null stays null. */
    public static String normalizeLanguage(String language) {
        return language == null ? null : language.replace('_', '-').toLowerCase(Locale.ROOT);
    }
}
