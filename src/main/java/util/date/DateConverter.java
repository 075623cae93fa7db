/*
 * Converts a Date to whole seconds plus a fixed offset.
 */
package util.date;

import java.util.Date;

public abstract class DateConverter {
    public static long toMacTimestamp(final Date date) {
        return date.getTime() / 1000L + 2082844800L;
    }
}
