/*
 * Stand-in for part of the media library: the names of the library modules that have loaded, each
 * kept once.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModuleRegistry {
    public static final Set<String> modules = ConcurrentHashMap.newKeySet();

    public static void register(String name) {
        modules.add(name);
    }
}
