package PelveDex;

/**
 * Hands a committed row to a TokenHandler.
 */
public class WrappedFilterContext extends FilterContext
{
	private final RequestItem item;

	public WrappedFilterContext(RequestItem item)
	{
		this.item = item;
	}

	public RequestItem getRequestItem()
	{
		return item;
	}
}
