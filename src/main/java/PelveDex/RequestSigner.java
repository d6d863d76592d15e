package PelveDex;

/**
 * An operation or request the executors run. Every member has a default, because each
 * implementor overrides its own subset.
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
}
