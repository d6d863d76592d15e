package PelveDex;

public abstract class RowCursor
{
	protected RowEntry[] rows;
	protected int position;

	public void setPosition(int value)
			throws CryptoException
	{
		// A value not contained in rows triggers RowValidator.fail before the position is stored.
		if (!RowValidator.contains(this.rows, value)) {
			RowValidator.fail(this.rows);
		}
		this.position = value;
	}
}
