/*
 * Core helpers. bundleOf builds a Bundle from key-value pairs; each value must be Serializable.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

import kotlin.Pair;

public final class CoreUtil {
    public static Bundle bundleOf(Pair... pairs) {
        Bundle bundle = new Bundle(pairs.length);
        for (Pair pair : pairs) {
            bundle.putSerializable((String) pair.getFirst(), (Serializable) pair.getSecond());
        }
        return bundle;
    }
}
