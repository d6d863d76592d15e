package PelveDex;

/**
 * Source of result pages that can be reset and asked for a page of a given size.
 */
public interface PageSource
{
	void reset() throws ApiException;

	ResultPage fetchPage(int pageSize) throws ApiException;
}
