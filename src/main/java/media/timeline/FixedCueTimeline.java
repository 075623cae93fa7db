package media.timeline;

import media.cue.Cue;
import media.cue.CueTimeline;

import util.Assertions;
import util.Util;

import java.util.Collections;
import java.util.List;

/**
 * Cue i applies from _times_us[i]. Both arrays run in parallel, and times must ascend for the
 * binary searches to work.
 */
final class FixedCueTimeline implements CueTimeline {

    private final Cue[] _cues;
    private final long[] _times_us;

    public FixedCueTimeline(final Cue[] cues, final long[] times_us) {
        this._cues = cues;
        this._times_us = times_us;
    }

    @Override
    public final int getIndexAfter(final long timeUs) {
        final int index = Util.binarySearchCeil(this._times_us, timeUs, false, false);
        // Returns -1 when no event time lies after timeUs.
        return index >= this._times_us.length ? -1 : index;
    }

    @Override
    public final int size() {
        return this._times_us.length;
    }

    @Override
    public final List getCues(final long timeUs) {
        final int index = Util.binarySearchFloor(this._times_us, timeUs, true, false);
        List list = Collections.emptyList();
        // Empty when timeUs is before the first time, or when the slot in effect holds a null cue.
        if (index != -1 && this._cues[index] != null) {
            list = Collections.singletonList(this._cues[index]);
        }
        return list;
    }

    @Override
    public final long getEventTimeUs(final int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this._times_us.length);
        return this._times_us[index];
    }
}
