/*
 * Encodes and decodes a DER SEQUENCE holding an attribute type element followed by a set of
 * attribute values.
 */
package PelveDex;

class AttributeSequence extends TaggedObject{
	AttributeTypeElement firstElement=new AttributeTypeElement();
	AttributeValueSet secondElement=new AttributeValueSet();
	
	public AttributeSequence(){
		// constructed SEQUENCE
		tag = 48;
	}
	
	@Override
	public void encode(DerWriter pWriter) throws EncodingException {
		DerWriter container=new DerWriter();
		firstElement.encode(container);
		secondElement.encode(container);
		container.seal(tag);
		pWriter.write(container.toByteArray());
	}
	@Override
	protected int decodeValue(byte[] pSrc, int pOffset) {
		// Each decodeTag returns the offset after its element; if an element is absent, decoding
		// stops and returns that offset, and only when both are present is the end read.
		int len=firstElement.decodeTag(pSrc, pOffset);
		if(!firstElement.present) return len;
		int len2=secondElement.decodeTag(pSrc, len);
		if(!secondElement.present) return len2;
		return decodeEnd(pSrc, len2);
	}

}
