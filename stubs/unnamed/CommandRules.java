/*
 * Stand-in for part of the media library: the custom actions a controller may send even when the
 * session does not offer them.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CommandRules {
    public static final Set<String> allowedActions = ConcurrentHashMap.newKeySet();

    public static boolean isAllowed(String action) {
        return allowedActions.contains(action);
    }
}
