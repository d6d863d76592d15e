package PelveDex;

/**
 * A value formatter such as [value | pad(5)]: the host calls apply with the value and the
 * parameters as text. A formatter overrides apply or evaluate.
 */
public interface Function
{
	default String apply(String value, String[] params) throws ApiException
	{
		return evaluate(value, params);
	}

	default String evaluate(String value, String[] params) throws ApiException
	{
		throw new UnsupportedOperationException(getClass().getSimpleName() + " overrides neither apply nor evaluate.");
	}
}
