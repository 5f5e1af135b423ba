/*
 * A provider of saved state: saveState returns the state to keep.
 */
package unnamed;

import android.os.Bundle;

public interface SavedStateSource {
    Bundle saveState();
}
