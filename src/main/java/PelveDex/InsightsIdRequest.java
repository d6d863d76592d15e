package PelveDex;

/**
 * Signs an insights request for the object of the ID filter.
 */
public class InsightsIdRequest extends InsightsRequestSigner
{
	@Override
	protected String getNode(FilterContext p)
	{
		return p.get("ID");
	}
}
