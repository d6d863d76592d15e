package PelveDex;

/**
 * Holds raw bytes and writes them as one primitive under tag 3.
 */
class TaggedByteArray extends TaggedObject {

    /**
     * Constructor to set tag to 3
     */
    public TaggedByteArray() {
        tag = 3;
    }

    /**
     * Constructor to set bytes value and tag
     */
    public TaggedByteArray(byte[] bytes) {
        tag = 3;
        value = bytes;
    }

    /**
     * write the tagged byte array
     */
    @Override
    public void write(DerWriter writer) throws EncodingException {
        writer.writePrimitive(value,tag);
    }
}
