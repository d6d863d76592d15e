package PelveDex;

/**
 * Moves through the rows of a result.
 */
public interface RowIterator
{
	boolean next() throws Exception;

	boolean isLast();
}
