package PelveDex;

/**
 * Signs a status poll of an asynchronous report run: {graph}{ID} with its status fields.
 */
public class AsyncRunSigner extends InsightsRequest
{
	public AsyncRunSigner()
	{
		setDataPath("/json");
	}

	@Override
	public String buildUrl(FilterContext p) throws ApiException
	{
		p.set("opname", "GetReport");
		return appendAuthParams(p, getGraphUrl(p) + p.get("ID") + "?fields=" + StringUtil.urlEncode("id,async_status,async_percent_completion"));
	}
}
