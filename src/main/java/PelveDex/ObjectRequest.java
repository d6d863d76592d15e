package PelveDex;

/**
 * Signs a request for one object: {graph}{ID, else Target, else me}; the answer is that object.
 */
public class ObjectRequest extends InsightsRequest
{
	public ObjectRequest()
	{
		setDataPath("/json");
	}

	@Override
	public String buildUrl(FilterContext p) throws ApiException
	{
		p.set("opname", "GetRelationship");
		String node = !StringUtil.isNullOrEmpty(p.get("ID")) ? p.get("ID") : StringUtil.isNullOrEmpty(p.get("Target")) ? "me" : p.get("Target");
		return appendAuthParams(p, getGraphUrl(p) + node + "?fields=" + StringUtil.urlEncode(p.get("Fields")));
	}
}
