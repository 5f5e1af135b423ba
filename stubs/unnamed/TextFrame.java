/*
 * Stand-in for the media library's ID3 text frame: a T*** frame's id, its description (TXXX
 * only, else null) and its values.
 */
package unnamed;

import com.google.common.collect.ImmutableList;

public final class TextFrame implements TagEntry {
    public final String id;
    public final String description;
    public final ImmutableList<String> values;

    public TextFrame(String id, String description, ImmutableList<String> values) {
        this.id = id;
        this.description = description;
        this.values = values;
    }
}
