package PelveDex;

public abstract class RowCursor
{
	protected KeySizeRange[] legalKeySizes;
	protected int keySize;

	public void setKeySize(int value)
			throws CryptoException
	{
		// A size outside the legal key sizes is rejected before it is stored.
		if (!CryptoUtil.isLegalKeySize(this.legalKeySizes, value)) {
			CryptoUtil.rejectKeySize(this.legalKeySizes);
		}
		this.keySize = value;
	}
}
