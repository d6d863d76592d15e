package PelveDex;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in GCM mode over the JDK's cipher. The key is kept until a new one is set; each processor
 * is made fresh, since GCM refuses to reuse a key and IV for encryption.
 */
class AesGcmEngine implements CipherEngine, AeadEngine, KeyedEngine
{
	private byte[] key;
	private byte[] iv;
	private int tagBits = 128;

	@Override
	public void setKey(byte[] key) throws CryptoException
	{
		this.key = key.clone();
	}

	@Override
	public void setKeyBytes(byte[] key) throws CryptoException
	{
		setKey(key);
	}

	@Override
	public void setTagLength(int bits) throws CryptoException
	{
		this.tagBits = bits;
	}

	@Override
	public void setIv(byte[] iv) throws CryptoException
	{
		this.iv = iv.clone();
	}

	@Override
	public int getTagLength()
	{
		return this.tagBits;
	}

	@Override
	public BlockProcessor createCipher() throws CryptoException
	{
		return new Processor(Cipher.ENCRYPT_MODE);
	}

	@Override
	public BlockProcessor createDecryptCipher() throws CryptoException
	{
		return new Processor(Cipher.DECRYPT_MODE);
	}

	/**
	 * Keeps output that does not fit the caller's buffer for the next call, splits the tag off
	 * when encrypting and appends the given tag when decrypting.
	 */
	private class Processor implements BlockProcessor, TagProcessor
	{
		private final Cipher cipher;
		private final boolean encrypt;
		private byte[] pending = new byte[0];
		private byte[] tag;

		Processor(int mode) throws CryptoException
		{
			this.encrypt = mode == Cipher.ENCRYPT_MODE;
			try {
				this.cipher = Cipher.getInstance("AES/GCM/NoPadding");
				this.cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagBits, iv));
			} catch (Exception e) {
				throw new CryptoException(e.getMessage(), e);
			}
		}

		@Override
		public int update(byte[] in, int inOffset, int length, byte[] out, int outOffset)
		{
			byte[] produced = this.cipher.update(in, inOffset, length);
			byte[] all = concat(this.pending, produced == null ? new byte[0] : produced);
			int n = Math.min(all.length, out.length - outOffset);
			System.arraycopy(all, 0, out, outOffset, n);
			this.pending = Arrays.copyOfRange(all, n, all.length);
			return n;
		}

		@Override
		public byte[] doFinal(byte[] in, int inOffset, int length) throws CryptoException
		{
			try {
				if (this.encrypt) {
					byte[] all = concat(this.pending, this.cipher.doFinal(in, inOffset, length));
					int end = all.length - tagBits / 8;
					this.tag = Arrays.copyOfRange(all, end, all.length);
					return Arrays.copyOf(all, end);
				}
				byte[] data = concat(Arrays.copyOfRange(in, inOffset, inOffset + length), this.tag);
				return concat(this.pending, this.cipher.doFinal(data));
			} catch (Exception e) {
				throw new CryptoException(e.getMessage(), e);
			} finally {
				this.pending = new byte[0];
			}
		}

		@Override
		public byte[] getTag()
		{
			return this.tag;
		}

		@Override
		public void setTag(byte[] tag)
		{
			this.tag = tag;
		}
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
