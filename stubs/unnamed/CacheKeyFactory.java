/*
 * Stand-in for the media library's cache key factory: the key a spec is cached under.
 */
package unnamed;

public interface CacheKeyFactory {
    /** The spec's key, else its uri. */
    CacheKeyFactory DEFAULT = spec -> spec.key != null ? spec.key : spec.uri.toString();

    String buildCacheKey(DataSpec spec);
}
