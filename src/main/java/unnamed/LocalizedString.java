/*
 * Text value paired with a language tag that is normalized on construction, with value equality
 * and a readable form.
 */
package unnamed;

import java.util.Objects;

public final class LocalizedString {
    public static final String FIELD_LANG;
    public static final String FIELD_VALUE;
    public final String lang;
    public final String value;

    static {
        String tag = MediaUtil.DEVICE_INFO;
        // The field keys are 0 and 1 written in base 36, giving "0" and "1".
        FIELD_LANG = Integer.toString(0, Character.MAX_RADIX);
        FIELD_VALUE = Integer.toString(1, Character.MAX_RADIX);
    }

    public LocalizedString(String lang, String value) {
        // Normalizing here means two tags that normalize alike make equal objects with equal hash
        // codes.
        this.lang = MediaUtil.normalizeLanguage(lang);
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && LocalizedString.class == obj.getClass()) {
            LocalizedString that = (LocalizedString) obj;
            if (Objects.equals(this.lang, that.lang) && Objects.equals(this.value, that.value)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // value must be non-null to hash, while a null lang adds 0.
        int hashCode = this.value.hashCode() * 31;
        String lang = this.lang;
        return hashCode + (lang != null ? lang.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "{ lang=" + this.lang + ", '" + this.value + "' }";
    }
}
