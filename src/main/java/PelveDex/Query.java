package PelveDex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A parsed SELECT on one table: its select list, WHERE condition, LIMIT and options such as offset.
 */
public class Query implements QueryNode
{
	private final Request request;
	private final ColumnList<ColumnRef> selectColumns = new ColumnList<ColumnRef>();
	private final Map<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private Expression where;
	private Query nestedQuery;
	private Limit limit = new Limit(0);

	public Query(Request from)
	{
		this.request = from;
	}

	public Request getRequest()
	{
		return this.request;
	}

	public String getTableName()
	{
		return this.request.getTable();
	}

	public ColumnList<ColumnRef> getSelectColumns()
	{
		return this.selectColumns;
	}

	public ColumnList<ColumnRef> getColumns()
	{
		return getSelectColumns();
	}

	public Expression getWhere()
	{
		return this.where;
	}

	public void setWhere(Expression where)
	{
		this.where = where;
	}

	/**
	 * The enclosing query when this one is nested in another, or null.
	 */
	public Query getNestedQuery()
	{
		return this.nestedQuery;
	}

	public void setNestedQuery(Query nestedQuery)
	{
		this.nestedQuery = nestedQuery;
	}

	/**
	 * Never null; a count of 0 means no LIMIT.
	 */
	public Limit getLimit()
	{
		return this.limit;
	}

	public void setLimit(Limit limit)
	{
		this.limit = limit;
	}

	@Override
	public String getOption(String name)
	{
		return this.options.get(name);
	}

	public void setOption(String name, String value)
	{
		this.options.put(name, value);
	}
}
