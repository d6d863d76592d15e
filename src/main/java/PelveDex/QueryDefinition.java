package PelveDex;

/**
 * The query an operation runs, as the host puts it under the context attribute "query".
 */
public class QueryDefinition
{
	private final Query query;

	public QueryDefinition(Query query)
	{
		this.query = query;
	}

	public Query getQuery()
	{
		return query;
	}

	public Query getStatement()
	{
		return query;
	}

	public Query getParsedQuery()
	{
		return query;
	}

	public Query getMainQuery()
	{
		return query;
	}

	public Limit getLimit()
	{
		return query.getLimit();
	}
}
