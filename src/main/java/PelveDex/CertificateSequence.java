/*
 * Encodes a list of certificate items as one DER element: each item is written into a scratch
 * writer, the collected bytes are wrapped under the sequence tag, and the result is copied raw
 * into the caller's writer. newItem supplies CertificateItem instances to the base class.
 */
package PelveDex;

class CertificateSequence extends SequenceBase {

    /**
     * Constructor to set tag
     */
    public CertificateSequence() {
        // 0x31 is the DER tag byte for a constructed SET, used by write when wrapping.
        tag = 0x31;
    }

    /**
     * newItem Method to return new Object
     */
    @Override
    protected TaggedObject newItem()
    {
        return new CertificateItem();
    }

    /**
     * Write the Certificate Array
     */
    @Override
    public void write(DerWriter writer) throws EncodingException {
        DerWriter seqBytes = new DerWriter();
        for (int i=0;i < elements.size(); i++) {
            // An element that is not a TaggedObject aborts the encoding with error 222 before
            // anything reaches the caller's writer.
            if (elements.get(i) instanceof TaggedObject)
            {
                ((CertificateItem) elements.get(i)).write(seqBytes);
            }
            else
            {
                throw new EncodingException(222,
                    "Type validation error in ExtendedCertificatesAndCertificates.");
            }

        }
        // Wrapping after all items lets the length prefix cover their combined size.
        seqBytes.wrap(tag);
        writer.writeRaw(seqBytes.toByteArray());
    }
}
