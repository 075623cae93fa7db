/*
 * Box of type "esds"; setEsDescriptor stores an ElementaryStreamDescriptor as the box's
 * descriptor.
 */
package media.mp4;

import descriptors.ElementaryStreamDescriptor;

public class ESDescriptorBox extends DescriptorBox {

	public ESDescriptorBox() {
		super("esds");
	}

	public void setEsDescriptor(ElementaryStreamDescriptor esDescriptor) {
		super.setDescriptor(esDescriptor);
	}
}
