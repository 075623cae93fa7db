/*
 * Maps a playback time to the one cue in force, or to the index of the next cue time, from
 * parallel arrays fixed at construction.
 */
package media.timeline;

import media.cue.Cue;
import media.cue.CueTimeline;

import util.Assertions;
import util.Util;

import java.util.Collections;
import java.util.List;

/**
 * Cue i applies from timesUs[i]. Both arrays run in parallel, and times must ascend for the
 * binary searches to work.
 */
final class FixedCueTimeline implements CueTimeline {

    private final Cue[] cues;
    private final long[] timesUs;

    public FixedCueTimeline(final Cue[] cues, final long[] timesUs) {
        this.cues = cues;
        this.timesUs = timesUs;
    }

    @Override
    public final int getIndexAfter(final long timeUs) {
        final int index = Util.binarySearchCeil(this.timesUs, timeUs, false, false);
        // A result equal to the array length means no cue time lies after timeUs, which is
        // reported as -1.
        return index >= this.timesUs.length ? -1 : index;
    }

    @Override
    public final int size() {
        return this.timesUs.length;
    }

    @Override
    public final List getCues(final long timeUs) {
        final int index = Util.binarySearchFloor(this.timesUs, timeUs, true, false);
        // An empty list is returned when timeUs precedes the first time or the cue there is null.
        List list = Collections.emptyList();
        if (index != -1 && this.cues[index] != null) {
            list = Collections.singletonList(this.cues[index]);
        }
        return list;
    }

    @Override
    public final long getEventTimeUs(final int index) {
        // index must be in [0, size()).
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this.timesUs.length);
        return this.timesUs[index];
    }
}
