/*
 * Base for MP4 boxes whose content is a header followed by raw bytes from a ByteBuffer.
 * writeContent and getContentSize both read buffer, so it must be set before either is called. The
 * descriptor field is stored but not used when writing.
 */
package media.mp4;

import boxes.BaseBox;
import descriptors.Descriptor;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public abstract class DescriptorBox extends BaseBox {
	private static Logger logger=Logger.getLogger(DescriptorBox.class.getName());
	public Descriptor descriptor;
	public ByteBuffer buffer;
	public DescriptorBox(String type) {
		super(type);
	}

	@Override
	protected void writeContent(ByteBuffer out) {
		
		writeHeader(out);
		// Rewinding writes the bytes from position 0 up to the limit, whatever position earlier
		// reads left.
		buffer.rewind();
		out.put(buffer);
	}

	@Override
	protected long getContentSize() {
		// Counts 4 bytes on top of the buffer's limit.
		return 4+buffer.limit();
	}

	/**
	 * @param buffer the buffer to set
	 */
	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * @param descriptor the descriptor to set
	 */
	public void setDescriptor(Descriptor descriptor) {
		this.descriptor = descriptor;
	}


}
