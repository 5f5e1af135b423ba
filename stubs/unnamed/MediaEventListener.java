/*
 * Stand-in for part of the media library: receives the media events of a period: errors, loads and
 * media data.
 */
package unnamed;

public interface MediaEventListener {
    void onError(int windowIndex, PeriodKey periodKey, Exception error);

    void onMediaData(int windowIndex, PeriodKey periodKey, MediaData mediaData);

    void onLoadInfo(int windowIndex, PeriodKey periodKey, LoadInfo loadInfo);
}
