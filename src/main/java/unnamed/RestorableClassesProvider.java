/*
 * Saves the recorded class names into the saved-state registry under
 * "androidx.savedstate.Restarter". Insertion order is kept through the LinkedHashSet.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class RestorableClassesProvider implements SavedStateSource {
    public final LinkedHashSet restorableClasses = new LinkedHashSet();

    public RestorableClassesProvider(StateRegistry registry) {
        registry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = CoreUtil.bundleOf(Arrays.copyOf(new Pair[0], 0));
        List classNames = CollectionsKt.toList(this.restorableClasses);
        // putStringArrayList needs an ArrayList, so another list type is copied first.
        if (!(classNames instanceof ArrayList)) {
            classNames = new ArrayList(classNames);
        }
        bundle.putStringArrayList("classes_to_restore", (ArrayList) classNames);
        return bundle;
    }
}
