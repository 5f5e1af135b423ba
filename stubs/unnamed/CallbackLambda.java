/*
 * Stand-in for part of the media library: the analytics event sent when video decoding stops,
 * carrying the decoder stats and the event's stamp.
 */
package unnamed;

public final class CallbackLambda {
    public final EventStamp eventTime;
    public final DecoderStats stats;

    public CallbackLambda(EventStamp eventTime, DecoderStats stats) {
        this.eventTime = eventTime;
        this.stats = stats;
    }
}
