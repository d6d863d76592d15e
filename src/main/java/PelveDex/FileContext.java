package PelveDex;

/**
 * The context a file operation runs in.
 */
public interface FileContext
{
	FileContext DEFAULT = new FileContext() {};
}
