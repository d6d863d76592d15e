/*
 * Builds the Graph insights URL from the filter parameters. The node comes from getNode, which
 * subclasses override. Report parameters are appended as query pairs, and empty ones are left out.
 * The finished URL is passed to appendAuthParams.
 */
package PelveDex;

/**
 * Signs an insights request: {graph}{node}/insights (video_insights for a video), followed by
 * /{name} for one insight name, with the period, date range, breakdowns and other report
 * parameters.
 */
public class InsightsRequestSigner extends InsightsRequest
{
	@Override
	public String buildUrl(FilterContext p) throws ApiException
	{
		// This writes into the caller's parameter set.
		p.set("opname", "GetInsight");
		String name = p.get("InsightName");
		StringBuilder url = new StringBuilder(getGraphUrl(p) + getNode(p) + (StringUtil.parseBoolean(p.get("isvideo"), false) ? "/video_insights" : "/insights"));
		if (!StringUtil.isNullOrEmpty(name)) {
			// One name goes into the path, as ".../insights/page_fans". A comma list such as "a,b"
			// goes into a metric parameter instead.
			if (name.indexOf(',') < 0) {
				url.append("/").append(name);
			} else {
				InsightsHelper.appendParam(url, "metric", name);
			}
			// Only a request that names an insight gets "/values", and only when no SubRepeatPath
			// is set.
			if (StringUtil.isNullOrEmpty(p.get("SubRepeatPath"))) {
				p.set("SubRepeatPath", "/values");
			}
		}
		InsightsHelper.appendParam(url, "fields", p.get("Fields"));
		InsightsHelper.appendParam(url, "period", p.get("Period"));
		// The dates are sent after toTimestamp; a missing date makes null, which appendParam
		// skips.
		InsightsHelper.appendParam(url, "since", StringUtil.isNullOrEmpty(p.get("Fromdatetime")) ? null : toTimestamp(p.get("Fromdatetime")));
		InsightsHelper.appendParam(url, "until", StringUtil.isNullOrEmpty(p.get("ToDateTime")) ? null : toTimestamp(p.get("ToDateTime")));
		InsightsHelper.appendParam(url, "breakdowns", p.get("Breakdowns"));
		InsightsHelper.appendParam(url, "action_breakdowns", p.get("ActionBreakdowns"));
		InsightsHelper.appendParam(url, "time_range", p.get("TimeInterval"));
		InsightsHelper.appendParam(url, "date_preset", p.get("DatePreset"));
		InsightsHelper.appendParam(url, "time_increment", p.get("TimeIncrement"));
		InsightsHelper.appendParam(url, "level", p.get("Level"));
		InsightsHelper.appendParam(url, "filtering", p.get("Filter"));
		InsightsHelper.appendParam(url, "action_attribution_windows", p.get("ActionAttributionWindows"));
		InsightsHelper.appendParam(url, "limit", p.get("Limit"));
		// The extra raw parameters come after all the named ones.
		InsightsHelper.appendRaw(url, p.get("ExtraUrlParameters"));
		return appendAuthParams(p, url.toString());
	}

	/**
	 * The object whose insights are asked for.
	 */
	protected String getNode(FilterContext p)
	{
		return p.get("Target");
	}
}
