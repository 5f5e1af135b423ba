/*
 * Looks up standard character sets once when the class loads, keeping UTF-8, UTF-16, UTF-16BE and
 * ISO-8859-1 in static fields.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Charsets {
    public static final Charset utf8;
    public static final Charset utf16;
    public static final Charset utf16Be;

    public static final Charset latin1;
    static {
        utf8 = Charset.forName("UTF-8");
        utf16 = Charset.forName("UTF-16");
        utf16Be = Charset.forName("UTF-16BE");
        Charset.forName("UTF-16LE");
        Charset.forName("US-ASCII");
        latin1 = Charset.forName("ISO-8859-1");
    }
}
