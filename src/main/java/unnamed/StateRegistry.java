/*
 * The saved-state registry: it keeps each SavedStateSource under its key.
 */
package unnamed;

import java.util.HashMap;

public final class StateRegistry {
    public final HashMap providers = new HashMap();

    public void registerProvider(String key, SavedStateSource provider) {
        this.providers.put(key, provider);
    }
}
