/*
 * Encodes and decodes a DER SET whose elements must all be AttributeValue, keeping a copy of the
 * raw header bytes seen while decoding.
 */
package PelveDex;

class AttributeValueSet extends SequenceBase{
	byte[] encodedHeader=null;
	public AttributeValueSet(){
		// constructed SET
		tag=49;
	}
	@Override
	public int decodeTag(byte[] pSrc, int pOffset) throws EncodingException {
		int len=super.decodeTag(pSrc, pOffset);
		// The header is captured once, after the first successful parse: the tag byte plus the
		// length bytes. Example: a length byte of 0x82 has the high bit set, so 2+2=4 bytes are
		// copied.
		if(parsed && encodedHeader==null){
			int vLen=pSrc[pOffset+0x01]&0xFF;
			if((vLen&0x80)>0){
				encodedHeader=new byte[2+(vLen&(~0x80))];
				for (int i = 0; i < encodedHeader.length; i++) {
					encodedHeader[i]=pSrc[pOffset+i];
				}
			}else{
				encodedHeader=new byte[]{pSrc[pOffset],pSrc[pOffset+1]};
			}
		}
		return len;
	}
	@Override
	public void encode(DerWriter pWriter) throws EncodingException {
		DerWriter container= new DerWriter();
		for (int i = 0; i < elements.size(); i++) {
			if(!(elements.get(i) instanceof AttributeValue)){
				throw new EncodingException(222,"Type validation error in SetOfAttributeValues.");
			}
			((AttributeValue)elements.get(i)).encode(container);
		}
		container.seal(tag);
		pWriter.write(container.toByteArray());
	}
	@Override
	protected int decodeValue(byte[] pSrc, int pOffset) {
		length=DerLength.read(pSrc, pOffset, lengthFormat);
		return super.decodeValue(pSrc, pOffset);
	}
	
	@Override
	protected TaggedObject newElement() {
		return new AttributeValue();
	}
}
