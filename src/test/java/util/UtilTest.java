/*
 * Checks both searches on 1, 3, 3, 3, 5, whose run of 3s sits at indices 1 to 3.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
    private final long[] a = {1, 3, 3, 3, 5};

    @Test
    public void binarySearchRules() {
        // With the third flag true an equal value counts: floor takes the run's first 3 (index 1),
        // ceil its last (index 3); with it false they step to 0 and 4.
        assertEquals(1, Util.binarySearchFloor(a, 3, true, false));
        assertEquals(0, Util.binarySearchFloor(a, 3, false, false));
        assertEquals(3, Util.binarySearchFloor(a, 4, true, false));
        // The fourth flag clamps to the array: floor of 0 gives 0 instead of -1, and ceil of 6
        // gives 4 instead of 5.
        assertEquals(-1, Util.binarySearchFloor(a, 0, true, false));
        assertEquals(0, Util.binarySearchFloor(a, 0, true, true));

        assertEquals(3, Util.binarySearchCeil(a, 3, true, false));
        assertEquals(4, Util.binarySearchCeil(a, 3, false, false));
        assertEquals(1, Util.binarySearchCeil(a, 2, true, false));
        assertEquals(5, Util.binarySearchCeil(a, 6, true, false));
        assertEquals(4, Util.binarySearchCeil(a, 6, true, true));
    }
}
