/*
 * Exposes DEFAULT_FLAGS, which is fixed at zero when the class loads.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class ThreadLocalCache {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
