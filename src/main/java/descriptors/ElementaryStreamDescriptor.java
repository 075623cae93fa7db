package descriptors;

/**
 * ES_Descriptor of an esds box.
 */
public class ElementaryStreamDescriptor extends Descriptor {
}
