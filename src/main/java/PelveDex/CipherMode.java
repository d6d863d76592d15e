package PelveDex;

/**
 * Base for cipher modes over an engine. The cipher stays null until initCipher runs.
 */
public abstract class CipherMode implements CipherHandler{

	protected CipherEngine engine;
	protected BlockProcessor cipher;
	protected boolean alternateMode;
	
	@Override
	public byte[] updateDecrypt(byte[] encData, int len, int off, boolean isFinal) throws Exception {
		byte[] outBuffer=null;
		if(isFinal){
			outBuffer = cipher.doFinal(encData, len, off);
		}else{
			outBuffer=new byte[off];
			int bytes = cipher.update(encData,len, off,outBuffer, 0);
			if(bytes != off){
				byte[] readData=new byte[bytes];
				System.arraycopy(outBuffer, 0, readData, 0, bytes);
				outBuffer=readData;
			}
		}
		
		return outBuffer;
	}

	@Override
	public byte[] updateEncrypt(byte[] buffer, int len, int off, boolean isFinal)throws Exception {
		byte[] result =null;
		if(isFinal){
			result = cipher.doFinal(buffer, len, off);
		}else{
			result =new byte[off];
			int bytes = cipher.update(buffer,len, off,result, 0);
			if(bytes != off){
				byte[] writer=new byte[bytes];
				System.arraycopy(result, 0, writer, 0, bytes);
				result=writer;
			}
		}
		return result;
	}

	@Override
	public void initCipher(byte[] secret, int tagLength, byte[] ivBytes)
			throws CryptoException {
		// An empty secret leaves the engine's current key in place.
		if(secret.length>0){
			if(engine instanceof KeyedEngine){
				((KeyedEngine)engine).setKeyBytes(secret);
			}else{
				engine.setKey(secret);
			}
		}
		((AeadEngine)engine).setTagLength(tagLength*8);
		((AeadEngine)engine).setIv(ivBytes);
		// The cipher is created only after the key, tag length and IV are set.
		if(alternateMode){
			cipher = engine.createAlternateCipher();
		}else{
			cipher = engine.createCipher();
		}
	}
	
	@Override
	public byte[] encryptWithTag(byte[] clearPayload, int len, int off,	boolean isFinal) throws Exception {
		byte[] output = null;
		if(isFinal){
			byte[] result = cipher.doFinal(clearPayload,len, off);
			// Final output is the ciphertext followed by the tag.
			byte[] tag = ((TagProcessor)cipher).getTag();
			output = new byte[result.length+tag.length];
			System.arraycopy(result, 0, output, 0, result.length);
			System.arraycopy(tag, 0, output, result.length, tag.length);
		}else{
			output =new byte[off];
			int bytes = cipher.update(clearPayload,len, off,output, 0);
			if(bytes != off){
				byte[] writer=new byte[bytes];
				System.arraycopy(output, 0, writer, 0, bytes);
				output=writer;
			}
		}
	
		return output;
	}
	
	@Override
	public byte[] decryptWithTag(byte[] encryptedPayload, int len, int off,	boolean isFinal) throws Exception {
		byte[] clearPayload=null;
		if(isFinal){
			// On the final call the tag must be the last tagLength/8 bytes of the input. With 128
			// bits, 16 bytes are split off and doFinal gets off-16 bytes. The tag must be set
			// before doFinal.
			byte[] gcmTag=new byte[((AeadEngine)engine).getTagLength()/8];
			System.arraycopy(encryptedPayload, len + off - gcmTag.length, gcmTag, 0, gcmTag.length);
			((TagProcessor)cipher).setTag(gcmTag);
			clearPayload = cipher.doFinal(encryptedPayload, len, off - gcmTag.length);
		}else{
			clearPayload=new byte[off];
			int bytes = cipher.update(encryptedPayload,len, off,clearPayload, 0);
			if(bytes != off){//partial data was returned. Need to trim it.
				byte[] writer=new byte[bytes];
				System.arraycopy(clearPayload, 0, writer, 0, bytes);
				clearPayload=writer;
			}
		}
		return clearPayload;
	}
}
