/*
 * Finds the device's emoji font provider: a content provider of a system app that answers the
 * emoji font action. createConfig returns null when there is none.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.provider.FontRequest;

public final class FontConfigs {
    public static FontConfig createConfig(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new FontConfig(new FontMetadataLoader(context, new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font")));
            }
        }
        return null;
    }
}
