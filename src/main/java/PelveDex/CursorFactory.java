package PelveDex;

/**
 * Opens the cursor over the rows of a query.
 */
public interface CursorFactory
{
	Object openCursor(QueryStatement query, CursorOptions options);
}
