/*
 * Checks KeyDeriver with HMAC-SHA256, the info bytes info and 2 rounds: output length, password
 * encoding, and a block rebuilt by hand.
 */
package crypto.kdf;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class KeyDeriverTest {
    private final KeyDeriver kd =
            new KeyDeriver(new KdfParameters("HmacSHA256", "label", "info".getBytes(StandardCharsets.US_ASCII), 2));

    private byte[] derive(String pwd, int len, boolean utf8) {
        return kd.deriveKey(pwd.toCharArray(), len, utf8);
    }

    @Test
    public void lengthTrimsWholeBlocks() {
        byte[] k40 = derive("pw", 40, true);
        assertEquals(40, k40.length);
        assertArrayEquals(derive("pw", 32, true), Arrays.copyOf(k40, 32));
        // The second block runs with counter 2, so its bytes differ from the first block's.
        assertFalse(Arrays.equals(Arrays.copyOf(k40, 8), Arrays.copyOfRange(k40, 32, 40))); // own counter
        // A length of 0 gives one full 32-byte block.
        assertArrayEquals(derive("pw", 32, true), derive("pw", 0, true));
    }

    @Test
    public void encodingMattersOnlyBeyondAscii() {
        assertArrayEquals(derive("pw", 32, true), derive("pw", 32, false));
        // pw encodes alike both ways, but é takes two bytes in UTF-8, so only it changes the key.
        assertFalse(Arrays.equals(derive("p\u00e9", 32, true), derive("p\u00e9", 32, false)));
    }

    @Test
    public void xorsRoundsOfJcaHmacAndRepeats() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new byte[] {'p', 'w'}, "HmacSHA256"));
        // Block one: U1 is HMAC(password, info plus big-endian counter 1), U2 is HMAC(password,
        // U1), and the block is U1 xor U2 for the two rounds.
        byte[] u1 = mac.doFinal(new byte[] {'i', 'n', 'f', 'o', 0, 0, 0, 1});
        byte[] u2 = mac.doFinal(u1);
        for (int i = 0; i < u1.length; i++) {
            u1[i] ^= u2[i];
        }
        assertArrayEquals(u1, derive("pw", 32, true));
        // A second call must give the same key, so no state carries over between calls.
        assertArrayEquals(u1, derive("pw", 32, true));
    }
}
