package descriptors;

/**
 * An MPEG-4 descriptor held by a DescriptorBox. The bytes written for it are the box's buffer.
 */
public abstract class Descriptor {
}
