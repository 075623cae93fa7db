/*
 * Expects size 16 (8 bytes of size and type, 4 bytes of zero version and flags, 4 payload bytes),
 * then the payload from index 0.
 */
package media.mp4;

import static org.junit.Assert.assertArrayEquals;

import java.nio.ByteBuffer;
import org.junit.Test;

public class ESDescriptorBoxTest {
    @Test
    public void writesSizeTypeVersionFlagsPayload() {
        ESDescriptorBox box = new ESDescriptorBox();
        ByteBuffer payload = ByteBuffer.wrap(new byte[] {3, 25, 0, 1});
        payload.position(2); // partly read already: the whole payload is still written
        box.setBuffer(payload);
        ByteBuffer out = ByteBuffer.allocate(16);
        box.writeTo(out);
        assertArrayEquals(new byte[] {0, 0, 0, 16, 'e', 's', 'd', 's', 0, 0, 0, 0, 3, 25, 0, 1}, out.array());
    }
}
