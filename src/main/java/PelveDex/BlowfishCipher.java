/*
 * Blowfish block cipher on top of the shared block-cipher base. The constructor expands the key
 * once into the P-array and the four S-boxes. transform then runs one block in place in the base's
 * buffer, using those tables for every block.
 */
package PelveDex;

class BlowfishCipher extends BlockCipherBase {
	private int m_pbox[];
	private int m_sbox1[];
	private int m_sbox2[];
	private int m_sbox3[];
	private int m_sbox4[];



	BlowfishCipher(byte rgbKey[], byte rgbIV[], int cipherMode, int paddingMode, int direction) {
		super(rgbIV, 8, 8, cipherMode, paddingMode, direction);
		// The 18-entry P-array and four 256-entry S-boxes must be allocated before expandKey fills
		// them from the key.
		m_pbox = new int[18];
		m_sbox1 = new int[256];
		m_sbox2 = new int[256];
		m_sbox3 = new int[256];
		m_sbox4 = new int[256];
		BlowfishCore.expandKey(rgbKey, m_pbox, m_sbox1, m_sbox2, m_sbox3, m_sbox4);
		canReuseTransform = true;
		canTransformMultipleBlocks = true;
	}

	// OFB and CFB modes always run the forward block function
	@Override
	protected void transform()
			throws Exception {
		if (cipherMode == CFB || cipherMode == OFB)
			BlowfishCore.encryptBlock(buffer, m_pbox, m_sbox1, m_sbox2, m_sbox3, m_sbox4);
		else
			BlowfishCore.decryptBlock(buffer, m_pbox, m_sbox1, m_sbox2, m_sbox3, m_sbox4);
	}
}
