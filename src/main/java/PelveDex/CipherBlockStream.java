/*
 * Runs BlockCipherCore on each 8-byte block, using masking and rotation key arrays that the key
 * schedule fills once in the constructor. IV, mode, padding and direction are passed to the base
 * class.
 */
package PelveDex;

class CipherBlockStream extends BlockCipherBase
{
	private int[] maskingKeys;
	private byte[] rotationKeys;
	private int rounds;

	CipherBlockStream(byte[] key, byte[] iv, int mode, int padding, int direction) {
		super(iv, 8, 8, mode, padding, direction);
		this.maskingKeys = new int[16];
		this.rotationKeys = new byte[16];
		this.rounds = 16;
		this.ivInitialized = true;
		this.keyInitialized = true;

		// scheduleKey fills both 16-entry arrays and returns the round count, which replaces the
		// default of 16.
		this.rounds = BlockCipherCore.scheduleKey(key, this.maskingKeys, this.rotationKeys);
	}

	@Override
	protected void processBlock()
			throws Exception
	{
		BlockCipherCore.cryptBlock(this.block, this.maskingKeys, this.rotationKeys, this.rounds);
	}
}
