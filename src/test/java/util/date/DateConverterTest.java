/*
 * Date 0 must map to 2082844800 seconds, the gap between the Unix and Mac epochs.
 */
package util.date;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import org.junit.Test;

public class DateConverterTest {
    @Test
    public void unixEpochIsMacEpochOffset() {
        assertEquals(2082844800L, DateConverter.toMacTimestamp(new Date(0)));
    }
}
