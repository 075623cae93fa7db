/*
 * Tests a timeline of cues a, null and c, starting at 10, 20 and 30.
 */
package media.timeline;

import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

import media.cue.Cue;
import org.junit.Test;

public class FixedCueTimelineTest {
    private final Cue a = new Cue("a");
    private final FixedCueTimeline t =
            new FixedCueTimeline(new Cue[] {a, null, new Cue("c")}, new long[] {10, 20, 30});

    @Test
    public void getCuesGivesCueInEffect() {
        // The cue in effect is the last one starting at or before the time: none before 10, a
        // through 19, and the null from 20 gives an empty list.
        assertTrue(t.getCues(9).isEmpty());
        assertEquals(singletonList(a), t.getCues(10));
        assertEquals(singletonList(a), t.getCues(19));
        assertTrue(t.getCues(25).isEmpty());
    }

    @Test
    public void getIndexAfterIsStrict() {
        // An event exactly at the time is skipped: after 20 comes index 2, and nothing after 30
        // gives -1.
        assertEquals(2, t.getIndexAfter(20));
        assertEquals(-1, t.getIndexAfter(30));
    }

    @Test
    public void getEventTimeUsChecksRange() {
        // Valid indices run from 0 to 2.
        assertThrows(IllegalArgumentException.class, () -> t.getEventTimeUs(-1));
        assertThrows(IllegalArgumentException.class, () -> t.getEventTimeUs(3));
    }
}
