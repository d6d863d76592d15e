package PelveDex;

/**
 * SQL text to run and its command type (1: plain SQL text).
 */
public class SqlCommand
{
	private final String text;
	private final int commandType;

	public SqlCommand(String text, int commandType)
	{
		this.text = text;
		this.commandType = commandType;
	}

	public String getText()
	{
		return this.text;
	}
}
