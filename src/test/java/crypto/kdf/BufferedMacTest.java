/*
 * Feeds 40 bytes to BufferedMac in updates of 10 and 30, then checks that doFinalTrimmed(5) drops
 * the last 5, matching a plain JCA HMAC-SHA256 over the first 35.
 */
package crypto.kdf;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class BufferedMacTest {
    @Test
    public void doFinalTrimmedDropsTrailingBytes() throws Exception {
        byte[] key = {1, 2, 3};
        byte[] msg = new byte[40];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = (byte) i;
        }
        BufferedMac bm = new BufferedMac("HmacSHA256");
        bm.setKey(key);
        bm.update(msg, 0, 10);
        bm.update(msg, 10, 30);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(msg, 0, 35);
        assertArrayEquals(mac.doFinal(), bm.doFinalTrimmed(5));
    }
}
