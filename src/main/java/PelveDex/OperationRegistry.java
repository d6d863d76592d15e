package PelveDex;

import java.util.TreeMap;

/**
 * The operations the project offers to the script engine of its hosts, by the op names the
 * embedded scripts call (a procedure no script wraps goes by its own name). Each one makes the
 * kind of context its entry method takes and runs that method on it.
 */
public class OperationRegistry
{
	/**
	 * Makes the context of an operation.
	 */
	public interface ContextFactory
	{
		ExecutionContext create(ConnectionConfig connection, FilterContext inputs, AttributeSet settings);
	}

	/**
	 * Runs an entry method on a context that its factory made.
	 */
	public interface Entry
	{
		void run(ExecutionContext context) throws ApiException;
	}

	/**
	 * One registered operation.
	 */
	public static class Operation
	{
		private final ContextFactory factory;
		private final Entry entry;

		Operation(ContextFactory factory, Entry entry)
		{
			this.factory = factory;
			this.entry = entry;
		}

		public ExecutionContext newContext(ConnectionConfig connection, FilterContext inputs, AttributeSet settings)
		{
			return factory.create(connection, inputs, settings);
		}

		public void run(ExecutionContext context) throws ApiException
		{
			entry.run(context);
		}
	}

	private static final TreeMap<String, Operation> operations = new TreeMap<String, Operation>(String.CASE_INSENSITIVE_ORDER);

	static {
		register("facebookadoSelectOperation", RequestArgs::new, context -> new FacebookQueryExecutor().execute((RequestArgs) context));
		register("CreateAdInsightsReport", OperationContext::new, context -> {
			context.setAttribute("DATAACCESS", new DataAccess(context.getConnection()));
			new AdInsightsReport().execute((OperationContext) context);
		});
		register("facebookadoGetAccessToken", OAuthSettings::new, context -> new FacebookOAuth().authorize((OAuthSettings) context));
		register("facebookadoRetrieveInsights", ExecutionContext::new, context -> new InsightsQuery().executeQuery(context));
		// the procedure's script pushes the row the schema creator builds
		register("facebookadoCreateInsightSchema", RequestContext::new, context -> {
			new InsightSchemaCreator().createSchema((RequestContext) context);
			context.commitRow();
		});
		register("coreInstallLicense", OperationContext::new, context -> new LicenseActivation().execute((OperationContext) context));
	}

	public static void register(String name, ContextFactory factory, Entry entry)
	{
		operations.put(name, new Operation(factory, entry));
	}

	/**
	 * The operation of that name in any case, or null.
	 */
	public static Operation get(String name)
	{
		return name == null ? null : operations.get(name);
	}
}
