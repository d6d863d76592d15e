package PelveDex;

class CipherBlockStream extends BlockCipherBase
{
	private int[] keyWords;
	private byte[] nonce;
	private int rounds;

	/**
	 * The key and IV count as set at construction. The round count from the key schedule replaces
	 * the default 16.
	 */
	CipherBlockStream(byte[] key, byte[] iv, int mode, int padding, int direction) {
		super(iv, 8, 8, mode, padding, direction);
		this.keyWords = new int[16];
		this.nonce = new byte[16];
		this.rounds = 16;
		boolean enabled = true;
		this.ivInitialized = enabled;
		this.keyInitialized = enabled;

		this.rounds = BlockCipherCore.scheduleKey(key, this.keyWords, this.nonce);
	}

	@Override
	protected void processBlock()
			throws Exception
	{
		BlockCipherCore.cryptBlock(this.block, this.keyWords, this.nonce, this.rounds);
	}
}
