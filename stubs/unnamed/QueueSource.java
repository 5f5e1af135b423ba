/*
 * Stand-in for part of the media library: gives the periods now in the play queue, in order.
 */
package unnamed;

import java.util.List;

public interface QueueSource {
    List<PeriodKey> currentQueue();
}
