/*
 * Fetches the emoji font from its provider on executor, which is set under lock. A fetch that
 * throws or that the provider does not answer with a font goes to the callback's onFailed.
 */
package unnamed;

import android.content.Context;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.Executor;

public final class FontMetadataLoader {
    public final Object lock = new Object();
    public Executor executor;
    private final Context context;
    private final FontRequest request;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(LoaderCallback callback) {
        Executor executor;
        synchronized (this.lock) {
            executor = this.executor;
        }
        executor.execute(() -> {
            try {
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(this.context, null, this.request);
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK || result.getFonts().length == 0) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
            } catch (Throwable error) {
                callback.onFailed(error);
            }
        });
    }
}
