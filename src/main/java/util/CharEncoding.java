/*
 * Converts a char array to bytes, with the caller choosing the encoding through a flag.
 */
package util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

public abstract class CharEncoding {
    /**
     * UTF-8 when utf8 is true, otherwise one byte per char holding its low 8 bits.
     */
    public static byte[] toBytes(final char[] chars, final boolean utf8) {
        if (!utf8) {
            final byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                // The cast keeps only the low byte. Chars up to 0xFF survive, but 0x4E2D, for
                // example, becomes 0x2D.
                bytes[i] = (byte) chars[i];
            }
            return bytes;
        }
        final ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        // encode may return a buffer larger than its content, so exactly remaining() bytes are
        // copied.
        final byte[] bytes = new byte[encoded.remaining()];
        encoded.get(bytes);
        return bytes;
    }
}
