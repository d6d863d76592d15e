package PelveDex;

/**
 * The context of one Graph request: its inputs are the request parameters (the same object), its
 * rows the parsed response, which also go to the request's TokenHandler.
 */
public class RequestConfig extends ExecutionContext
{
	private final FilterContext callerParams;
	private final Session session = new Session();

	public RequestConfig(ExecutionContext parent, FilterContext params, FilterContext callerParams, TokenHandler handler)
	{
		super(parent, params, params, handler);
		this.callerParams = callerParams;
	}

	/**
	 * The request parameter, else the caller's parameter of the name.
	 */
	@Override
	public String getValue(String name)
	{
		String value = super.getValue(name);
		return (value != null || callerParams == null) ? value : callerParams.get(name);
	}

	public FilterContext getFilter()
	{
		return getRequestParams();
	}

	public Session getSession()
	{
		return session;
	}

	public int getListCount(String name)
	{
		return getFilter().getCount(name);
	}

	/**
	 * The index-th value of the list, counted from 0.
	 */
	public String getListItem(String name, int index)
	{
		return getFilter().getAt(name, index + 1);
	}
}
