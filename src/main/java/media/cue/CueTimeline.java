package media.cue;

import java.util.List;

/**
 * Cues that change at a sequence of ascending event times, in microseconds.
 */
public interface CueTimeline {

    /** Index of the first event time after timeUs, or -1 when there is none. */
    int getIndexAfter(long timeUs);

    /** Number of event times. */
    int size();

    /** The cues in effect at timeUs; empty when there are none. */
    List getCues(long timeUs);

    /** Event time at index; index must lie in [0, size()). */
    long getEventTimeUs(int index);
}
