/*
 * Builds the signed Graph URL for objects related to a target. The path joins the target and
 * RelationType, and Fields is always sent. Optional paging, date and business parameters follow,
 * then any raw extra parameters, with auth parameters added last.
 */
package PelveDex;

/**
 * Signs a request for the objects related to a target: {graph}{Target or me}/{RelationType}.
 */
public class RelationRequest extends InsightsRequest
{
	@Override
	public String buildUrl(FilterContext p) throws ApiException
	{
		p.set("opname", "GetRelationship");
		// A missing or empty Target falls back to "me", so RelationType "adaccounts" gives
		// "me/adaccounts?fields=...".
		String target = StringUtil.isNullOrEmpty(p.get("Target")) ? "me" : p.get("Target");
		StringBuilder url = new StringBuilder(getGraphUrl(p) + target + "/" + p.get("RelationType") + "?fields=" + StringUtil.urlEncode(p.get("Fields")));
		InsightsHelper.appendParam(url, "limit", p.get("Limit"));
		InsightsHelper.appendParam(url, "offset", p.get("Offset"));
		// Only a present date goes through toTimestamp; otherwise null is passed.
		InsightsHelper.appendParam(url, "since", StringUtil.isNullOrEmpty(p.get("Fromdatetime")) ? null : toTimestamp(p.get("Fromdatetime")));
		InsightsHelper.appendParam(url, "until", StringUtil.isNullOrEmpty(p.get("ToDateTime")) ? null : toTimestamp(p.get("ToDateTime")));
		InsightsHelper.appendParam(url, "updated_since", p.get("UpdatedSince"));
		InsightsHelper.appendParam(url, "business", p.get("business"));
		InsightsHelper.appendRaw(url, p.get("ExtraUrlParameters"));
		return appendAuthParams(p, url.toString());
	}
}
