/*
 * Runs a subclass's in-place block transform in CBC, ECB, OFB or CFB mode over data given in
 * chunks. transformBlock handles whole blocks and may hold the last one back; transformFinalBlock
 * pads or unpads what remains and rewinds the chain to the IV. The chain array carries the
 * feedback between blocks and between calls, and held carries bytes into the next call, so calls
 * on one instance must come in stream order.
 */
package PelveDex;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Runs a block transform over data in a chaining mode with padding. A subclass transforms the
 * block in buffer in place; this base does the chaining, padding and the direction.
 */
abstract class BlockCipherBase
{
	public static final int CBC = 1;
	public static final int ECB = 2;
	public static final int OFB = 3;
	public static final int CFB = 4;

	public static final int PADDING_NONE = 1;
	public static final int PADDING_PKCS7 = 2;
	public static final int PADDING_ZEROS = 3;
	public static final int PADDING_ANSIX923 = 4;
	public static final int PADDING_ISO10126 = 5;

	public static final int ENCRYPT = 0;
	public static final int DECRYPT = 1;

	/** The block being transformed; block is the same array under a second name. */
	protected byte[] buffer;
	/**
	 * Aliases buffer, so a subclass may use either name; assigning a new array to one of the two
	 * fields breaks the link.
	 */
	protected byte[] block;
	protected int cipherMode;
	protected int paddingMode;
	protected int direction;
	protected int blockSize;
	protected boolean canReuseTransform;
	protected boolean canTransformMultipleBlocks;
	protected boolean ivInitialized;
	protected boolean keyInitialized;

	private byte[] iv;
	private byte[] chain;
	private byte[] held = new byte[0];

	/**
	 * Modes CBC, ECB, OFB and CFB (CTS is not supported). CFB and OFB feed back whole blocks, so
	 * feedbackSize must equal blockSize. A null IV is zeros.
	 */
	protected BlockCipherBase(byte[] iv, int blockSize, int feedbackSize, int cipherMode, int paddingMode, int direction)
	{
		if (cipherMode < CBC || cipherMode > CFB || paddingMode < PADDING_NONE || paddingMode > PADDING_ISO10126
				|| feedbackSize != blockSize || (direction != ENCRYPT && direction != DECRYPT)) {
			throw new IllegalArgumentException("Unsupported cipher mode, padding, feedback size or direction.");
		}
		if (iv != null && iv.length != blockSize && cipherMode != ECB) {
			throw new IllegalArgumentException("The IV must be " + blockSize + " bytes.");
		}
		// ECB skips the length check above, so its IV is cut or zero-filled to blockSize; chain
		// gets its own copy so that iv stays untouched for the rewind after each final block.
		this.iv = iv == null ? new byte[blockSize] : Arrays.copyOf(iv, blockSize);
		this.chain = this.iv.clone();
		this.blockSize = blockSize;
		this.cipherMode = cipherMode;
		this.paddingMode = paddingMode;
		this.direction = direction;
		this.buffer = new byte[blockSize];
		this.block = this.buffer;
	}

	/**
	 * Throws by default; a subclass overrides this or processBlock to transform buffer in place.
	 */
	protected void transform() throws Exception
	{
		throw new UnsupportedOperationException();
	}

	protected void processBlock() throws Exception
	{
		transform();
	}

	/**
	 * Transforms whole blocks. When decrypting with a padding that is stripped, the last block is
	 * held back for transformFinalBlock. Returns the number of bytes written.
	 */
	public int transformBlock(byte[] in, int offset, int count, byte[] out, int outOffset) throws CryptoException
	{
		if (count % this.blockSize != 0) {
			throw new CryptoException("The input must be a whole number of blocks.");
		}
		byte[] data = join(in, offset, count);
		int n = data.length;
		// Example: block size 8, PKCS7 decryption, 16 bytes in and nothing held. 8 bytes are
		// written and the other 8 are kept in held and joined in front of the next input, since
		// only the final call may strip padding.
		if (this.direction == DECRYPT && stripsPadding() && n > 0) {
			n -= this.blockSize;
		}
		this.held = Arrays.copyOfRange(data, n, data.length);
		run(data, n, out, outOffset);
		return n;
	}

	/**
	 * Transforms the last data, adding or removing the padding, and starts over from the IV.
	 */
	public byte[] transformFinalBlock(byte[] in, int offset, int count) throws CryptoException
	{
		byte[] data = join(in, offset, count);
		this.held = new byte[0];
		// CFB and OFB may end on a partial block; only the bytes given are XORed with the
		// keystream.
		boolean whole = this.cipherMode == CFB || this.cipherMode == OFB;
		if (this.direction == ENCRYPT) {
			data = pad(data);
		}
		if (!whole && data.length % this.blockSize != 0) {
			// The chain is rewound even on this failure, so the next message starts from the IV.
			this.chain = this.iv.clone();
			throw new CryptoException("Length of the data to transform is invalid.");
		}
		byte[] out = new byte[data.length];
		run(data, data.length, out, 0);
		this.chain = this.iv.clone();
		return this.direction == DECRYPT ? unpad(out) : out;
	}

	private byte[] join(byte[] in, int offset, int count)
	{
		byte[] data = Arrays.copyOf(this.held, this.held.length + count);
		System.arraycopy(in, offset, data, this.held.length, count);
		return data;
	}

	private boolean stripsPadding()
	{
		return this.paddingMode == PADDING_PKCS7 || this.paddingMode == PADDING_ANSIX923 || this.paddingMode == PADDING_ISO10126;
	}

	private void run(byte[] in, int length, byte[] out, int outOffset) throws CryptoException
	{
		int bs = this.blockSize;
		for (int pos = 0; pos < length; pos += bs) {
			int k = Math.min(bs, length - pos);
			boolean stream = this.cipherMode == CFB || this.cipherMode == OFB;
			if (stream) {
				// Stream modes transform the previous feedback block, not the data, and XOR the
				// result into the input further down.
				System.arraycopy(this.chain, 0, this.buffer, 0, bs);
			} else {
				System.arraycopy(in, pos, this.buffer, 0, bs);
				if (this.cipherMode == CBC && this.direction == ENCRYPT) {
					xor(this.buffer, this.chain, 0, bs);
				}
			}
			try {
				processBlock();
			} catch (Exception e) {
				throw new CryptoException(e.getMessage());
			}
			// Must come before the XOR below, because OFB feeds back the keystream block itself,
			// not the output.
			if (this.cipherMode == OFB) {
				System.arraycopy(this.buffer, 0, this.chain, 0, bs);
			}
			if (this.cipherMode == CBC && this.direction == DECRYPT) {
				xor(this.buffer, this.chain, 0, bs);
				// Takes the ciphertext from in, an array made by join, so it is still intact even
				// if the caller's out overlaps the caller's input.
				System.arraycopy(in, pos, this.chain, 0, bs);
			}
			if (stream) {
				xor(this.buffer, in, pos, k);
			}
			System.arraycopy(this.buffer, 0, out, outOffset + pos, k);
			if (this.cipherMode == CBC && this.direction == ENCRYPT) {
				System.arraycopy(this.buffer, 0, this.chain, 0, bs);
			} else if (this.cipherMode == CFB && k == bs) {
				// CFB feeds back the ciphertext block: the output when encrypting, the input when
				// decrypting. A short last block needs no feedback.
				System.arraycopy(this.direction == ENCRYPT ? this.buffer : in, this.direction == ENCRYPT ? 0 : pos, this.chain, 0, bs);
			}
		}
	}

	private static void xor(byte[] target, byte[] source, int sourceOffset, int count)
	{
		for (int i = 0; i < count; i++) {
			target[i] ^= source[sourceOffset + i];
		}
	}

	private byte[] pad(byte[] data)
	{
		int bs = this.blockSize;
		// n runs from 1 to blockSize. With block size 8, 5 bytes give n = 3, padded as 03 03 03
		// (PKCS7), 00 00 03 (ANSI X9.23), two random bytes then 03 (ISO 10126), or 00 00 00
		// (zeros). Input of a whole number of blocks gets a full extra block, except with zeros,
		// which adds none.
		int n = bs - data.length % bs;
		if (this.paddingMode == PADDING_NONE || (this.paddingMode == PADDING_ZEROS && n == bs)) {
			return data;
		}
		byte[] padded = Arrays.copyOf(data, data.length + n);
		if (this.paddingMode == PADDING_ISO10126) {
			byte[] random = new byte[n - 1];
			new SecureRandom().nextBytes(random);
			System.arraycopy(random, 0, padded, data.length, n - 1);
		}
		if (this.paddingMode == PADDING_PKCS7) {
			Arrays.fill(padded, data.length, padded.length, (byte) n);
		} else if (this.paddingMode != PADDING_ZEROS) {
			padded[padded.length - 1] = (byte) n;
		}
		return padded;
	}

	private byte[] unpad(byte[] data) throws CryptoException
	{
		if (!stripsPadding()) {
			return data;
		}
		// Empty data gives n = 0, which fails the range check and throws. ISO 10126 checks only
		// the last byte, and zero padding is returned with its zeros left in place.
		int n = data.length == 0 ? 0 : data[data.length - 1] & 0xff;
		boolean valid = n >= 1 && n <= this.blockSize && n <= data.length;
		for (int i = data.length - n; valid && i < data.length - 1; i++) {
			if (this.paddingMode == PADDING_PKCS7 ? data[i] != n : this.paddingMode == PADDING_ANSIX923 && data[i] != 0) {
				valid = false;
			}
		}
		if (!valid) {
			throw new CryptoException("Padding is invalid and cannot be removed.");
		}
		return Arrays.copyOf(data, data.length - n);
	}
}
