package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * A query with an ORDER BY clause.
 */
public class OrderedQuery extends Query
{
	private final List<OrderByItem> orderByItems = new ArrayList<OrderByItem>();

	public OrderedQuery(Request from)
	{
		super(from);
	}

	public List<OrderByItem> getOrderByItems()
	{
		return this.orderByItems;
	}
}
