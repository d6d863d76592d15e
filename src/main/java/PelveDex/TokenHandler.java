package PelveDex;

/**
 * Receives the rows a Graph request gives, one by one.
 */
public interface TokenHandler
{
	default void processRow(ParameterSet response) throws ApiException
	{
		addRequest((FilterContext) response);
	}

	default void addRequest(FilterContext row) throws ApiException
	{
	}
}
