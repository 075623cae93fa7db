/*
 * Floor and ceiling searches over a sorted long array, built on Arrays.binarySearch. On a miss,
 * that call returns -(insertion point) - 1. On a hit, it may return any of several equal elements,
 * so both methods walk the run of equal values to pick its edge.
 */
package util;

import java.util.Arrays;

public abstract class Util {
    /**
     * Index of the last element below value, or of the first element equal to value when
     * inclusive and value is present. -1 when there is none (0 when stayInBounds). The array
     * must be sorted ascending.
     */
    public static int binarySearchFloor(final long[] array, final long value,
                                        final boolean inclusive, final boolean stayInBounds) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            // -(insertion point) - 1: the element before the insertion point is below value.
            index = -(index + 2);
        } else {
            // Any match may be found; walk to the element before the run of equal values.
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        // Example with {1,3,3,5} and value 3: the search hits index 1 or 2, the walk stops at 0,
        // and the result is 1 when inclusive, else 0. Value 0 gives -1, or 0 with stayInBounds.
        return stayInBounds ? Math.max(0, index) : index;
    }

    /**
     * Index of the first element above value, or of the last element equal to value when
     * inclusive and value is present. array.length when there is none (length - 1 when
     * stayInBounds). The array must be sorted ascending.
     */
    public static int binarySearchCeil(final long[] array, final long value,
                                       final boolean inclusive, final boolean stayInBounds) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            // The insertion point is the first element above value. With {1,3,3,5} and value 4,
            // the search returns -4 and index becomes 3. With value 3, the walk ends at 3, and
            // inclusive steps back to 2.
            index = -(index + 1);
        } else {
            // Walk to the element after the run of equal values.
            while (++index < array.length && array[index] == value) {
            }
            if (inclusive) {
                index--;
            }
        }
        // On an empty array, index is 0 and the result with stayInBounds is -1.
        return stayInBounds ? Math.min(array.length - 1, index) : index;
    }
}
