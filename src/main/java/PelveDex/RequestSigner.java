package PelveDex;

import java.util.List;

/**
 * An operation or request the executors run. Every member has a default, because each
 * implementor overrides its own subset: the entry points a host calls, and for a Graph request
 * the URL it goes to.
 */
public interface RequestSigner
{
	default String getDescription()
	{
		return "";
	}

	default void execute(OperationContext context) throws ApiException
	{
		throw new UnsupportedOperationException(getClass().getName() + ": execute(OperationContext)");
	}

	default String getRowPath()
	{
		return "";
	}

	default void executeQuery(ExecutionContext context) throws ApiException
	{
		throw new UnsupportedOperationException(getClass().getName() + ": executeQuery(ExecutionContext)");
	}

	default String getDefaultName()
	{
		return "";
	}

	default void execute(RequestArgs context) throws ApiException
	{
		throw new UnsupportedOperationException(getClass().getName() + ": execute(RequestArgs)");
	}

	default String getSchemaName()
	{
		return "";
	}

	default void createSchema(RequestContext context) throws ApiException
	{
		throw new UnsupportedOperationException(getClass().getName() + ": createSchema(RequestContext)");
	}

	/**
	 * The signed Graph URL of a request with these parameters; an insights URL unless the signer
	 * builds its own.
	 */
	default String buildUrl(FilterContext params) throws ApiException
	{
		return new InsightsRequestSigner().buildUrl(params);
	}

	/**
	 * Called after the response of a request this signer built has been parsed into rows.
	 */
	default void afterResponse(ExecutionContext context, FilterContext params, List<ResultRow> rows, TokenHandler handler) throws ApiException
	{
	}
}
