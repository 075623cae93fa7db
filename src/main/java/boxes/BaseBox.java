/*
 * Base for MP4 boxes. Subclasses supply the content size and bytes, and writeTo emits the 8-byte
 * header (size, then type) before writeContent. Because getSize is 8 plus getContentSize, a
 * subclass whose size disagrees with what it writes produces a wrong size field.
 */
package boxes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An MP4 box: 32-bit big-endian size, four-letter type, then the content.
 */
public abstract class BaseBox {
	private final byte[] type;

	public BaseBox(String type) {
		this.type = type.getBytes(StandardCharsets.ISO_8859_1);
	}

	protected abstract long getContentSize();

	protected abstract void writeContent(ByteBuffer out);

	/**
	 * Full box header: version (1 byte) and flags (3 bytes), all 0. Subclasses that call it count
	 * these 4 bytes in getContentSize.
	 */
	protected void writeHeader(ByteBuffer out) {
		out.put((byte) 0);
		out.put(new byte[3]);
	}

	public long getSize() {
		return 8 + getContentSize();
	}

	/**
	 * Writes the whole box at out's position; out must be big-endian, ByteBuffer's default.
	 */
	public void writeTo(ByteBuffer out) {
		// Only the low 32 bits of getSize are written, so a box must stay below 2^31 bytes.
		out.putInt((int) getSize());
		out.put(type);
		writeContent(out);
	}
}
