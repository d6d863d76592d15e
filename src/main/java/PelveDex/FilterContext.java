package PelveDex;

/**
 * The request parameters handed between executors, signers and the HTTP layer.
 */
public class FilterContext extends ParameterSet
{
	private Session session;

	/**
	 * Keeps the session the parameters are sent in.
	 */
	public void attach(Session session)
	{
		this.session = session;
	}

	public Session getSession()
	{
		return session;
	}

	/**
	 * Appends a column name to the list "Columns".
	 */
	public void addColumn(String name)
	{
		add("Columns", name);
	}
}
