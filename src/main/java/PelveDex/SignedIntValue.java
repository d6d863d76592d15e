/*
 * Encodes and decodes a DER INTEGER, tag 2, held in an int.
 */
package PelveDex;

class SignedIntValue extends TaggedObject {
	int value;

	public SignedIntValue()
    {
        tag = 2; //INTEGER tag
    }

	@Override
	public void write(DerWriter os) throws EncodingException
    {
        os.writeInteger(value, tag);
	}

	@Override
	protected void decode()
    {
        //Check for overflow.
        if (length > 4) {
            // More than four content bytes would not fit in an int.
            throw new EncodingException(446, "Error decoding.");
        }

        //Sign-extend from the first content byte.
        value = ((contents[0] & 0x80) != 0) ? -1 : 0;
        // Seeding with -1 when the high bit is set sign-extends, so bytes FF 7F decode as -129.
        for (int i=0; i < length; i++) {
            value = (value << 8) | (contents[i] & 0xFF);
        }
	}
	
}
