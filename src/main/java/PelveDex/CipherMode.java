/*
 * Wraps a block processor created from an engine for streaming encryption and decryption,
 * including authenticated modes whose tag is appended after the ciphertext or split off it.
 * initCipher must be called first: it keys the engine, sets the tag length and IV, and creates the
 * processor for the direction given by decryptMode. Non-final calls pass data through update and
 * trim the output to the bytes produced; final calls use doFinal.
 */
package PelveDex;

public abstract class CipherMode implements CipherHandler{

	protected CipherEngine engine;
	protected BlockProcessor cipher;
	protected boolean decryptMode;
	
	@Override
	public byte[] updateDecrypt(byte[] encData, int offset, int length, boolean isFinal) throws Exception {
		byte[] outBuffer=null;
		// Non-final updates may return fewer bytes than were given when the processor holds data
		// back, so the array is trimmed to the count returned.
		if(isFinal){
			outBuffer = cipher.doFinal(encData, offset, length);
		}else{
			outBuffer=new byte[length];
			int bytes = cipher.update(encData,offset, length,outBuffer, 0);
			if(bytes != length){
				byte[] trimmed=new byte[bytes];
				System.arraycopy(outBuffer, 0, trimmed, 0, bytes);
				outBuffer=trimmed;
			}
		}
		
		return outBuffer;
	}

	@Override
	public byte[] updateEncrypt(byte[] buffer, int offset, int length, boolean isFinal)throws Exception {
		byte[] result =null;
		if(isFinal){
			result = cipher.doFinal(buffer, offset, length);
		}else{
			result =new byte[length];
			int bytes = cipher.update(buffer,offset, length,result, 0);
			if(bytes != length){
				byte[] trimmed=new byte[bytes];
				System.arraycopy(result, 0, trimmed, 0, bytes);
				result=trimmed;
			}
		}
		return result;
	}

	@Override
	public void initCipher(byte[] secret, int tagLength, byte[] ivBytes)
			throws CryptoException {
		// An empty secret leaves the engine's current key in place. The tag length arrives in
		// bytes and is passed on in bits, so 16 becomes 128, and the casts require the engine to
		// be an AeadEngine.
		if(secret.length>0){
			if(engine instanceof KeyedEngine){
				((KeyedEngine)engine).setKeyBytes(secret);
			}else{
				engine.setKey(secret);
			}
		}
		((AeadEngine)engine).setTagLength(tagLength*8);
		((AeadEngine)engine).setIv(ivBytes);
		// The direction is fixed when the processor is created, so decryptMode must be set before
		// initCipher.
		if(decryptMode){
			cipher = engine.createDecryptCipher();
		}else{
			cipher = engine.createCipher();
		}
	}
	
	@Override
	public byte[] encryptWithTag(byte[] clearPayload, int offset, int length,	boolean isFinal) throws Exception {
		byte[] output = null;
		if(isFinal){
			// On the final call the tag is read after doFinal and appended, so the output is
			// ciphertext then tag; example: 20 ciphertext bytes and a 16-byte tag give 36 bytes.
			byte[] result = cipher.doFinal(clearPayload,offset, length);
			byte[] tag = ((TagProcessor)cipher).getTag();
			output = new byte[result.length+tag.length];
			System.arraycopy(result, 0, output, 0, result.length);
			System.arraycopy(tag, 0, output, result.length, tag.length);
		}else{
			output =new byte[length];
			int bytes = cipher.update(clearPayload,offset, length,output, 0);
			if(bytes != length){
				byte[] trimmed=new byte[bytes];
				System.arraycopy(output, 0, trimmed, 0, bytes);
				output=trimmed;
			}
		}
	
		return output;
	}
	
	@Override
	public byte[] decryptWithTag(byte[] encryptedPayload, int offset, int length,	boolean isFinal) throws Exception {
		byte[] clearPayload=null;
		if(isFinal){
			// On the final call the tag must be the last tagLength/8 bytes of the input. With 128
			// bits, 16 bytes are split off and doFinal gets length-16 bytes. The tag must be set
			// before doFinal.
			byte[] gcmTag=new byte[((AeadEngine)engine).getTagLength()/8];
			System.arraycopy(encryptedPayload, offset + length - gcmTag.length, gcmTag, 0, gcmTag.length);
			((TagProcessor)cipher).setTag(gcmTag);
			clearPayload = cipher.doFinal(encryptedPayload, offset, length - gcmTag.length);
		}else{
			clearPayload=new byte[length];
			int bytes = cipher.update(encryptedPayload,offset, length,clearPayload, 0);
			if(bytes != length){//partial data was returned. Need to trim it.
				byte[] trimmed=new byte[bytes];
				System.arraycopy(clearPayload, 0, trimmed, 0, bytes);
				clearPayload=trimmed;
			}
		}
		return clearPayload;
	}
}
