/*
 * Encodes and decodes a tag 0x30 container of a header, body and trailer section, and readFrom
 * decodes them in the same fixed order that write emits them.
 */
package PelveDex;

class CompositePacket extends TaggedObject {
    HeaderSection headerPart = new HeaderSection();
    BodySection bodyPart = new BodySection();
    TrailerSection trailerPart = new TrailerSection();

    public CompositePacket() {
        tag = 0x30;
    }

    @Override
    public void write(DerWriter os) throws EncodingException {
        DerWriter temp = new DerWriter();

        headerPart.write(temp);
        bodyPart.write(temp);
        trailerPart.write(temp);
        // The sections are written to a scratch writer first, so their total length is known
        // before the tag wraps them.
        temp.wrapWithTag(tag);
        os.writeRaw(temp.toByteArray());
    }

    @Override
    protected int readFrom(byte[] data, int position) {
        int offset = position;

        offset = headerPart.decodeFrom(data, offset);
        // If a section does not decode, the offset reached so far is returned and the later
        // sections are skipped.
        if (!headerPart.decoded) {
            return offset;
        }

        offset = bodyPart.decodeFrom(data, offset);
        if (!bodyPart.decoded) {
            return offset;
        }

        offset = trailerPart.decodeFrom(data, offset);
        if (!trailerPart.decoded) {
            return offset;
        }

        offset = finishDecoding(data, offset);
        return offset;
    }

}
