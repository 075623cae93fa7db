/*
 * Throws IllegalArgumentException, with no message, when the given condition is false.
 */
package util;

public abstract class Assertions {
    public static void checkArgument(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
