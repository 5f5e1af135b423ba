/*
 * What a background emoji font load starts from: the context to look the font provider up in.
 */
package unnamed;

import android.content.Context;

public final class EmojiLoaderContext {
    public final Object context;

    public EmojiLoaderContext(Context context) {
        this.context = context;
    }
}
