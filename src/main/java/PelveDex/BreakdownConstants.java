package PelveDex;

/**
 * The request settings every executor starts from, and the ad insights breakdowns that may be
 * selected together.
 */
public class BreakdownConstants
{
	public static final String[] SETTING_NAMES = { "GraphAPIVersion", "MarketingAPIVersion" };
	public static final String[] SETTING_DEFAULTS = { "18.0", "18.0" };
	public static final String[] SETTING_TYPES = { "string", "string" };
	public static final String[] SETTING_FLAGS = { "", "" };

	/**
	 * Each entry is one allowed selection of breakdowns and action breakdowns, in any order.
	 */
	public static final String[] VALID_COMBINATIONS = {
		"age", "gender", "age,gender", "country", "region", "dma", "impression_device", "device_platform",
		"publisher_platform", "publisher_platform,impression_device", "publisher_platform,platform_position",
		"publisher_platform,platform_position,impression_device", "product_id",
		"hourly_stats_aggregated_by_advertiser_time_zone", "hourly_stats_aggregated_by_audience_time_zone",
		"action_type", "action_device", "action_type,action_device", "action_destination", "action_target_id",
		"action_reaction", "action_video_sound", "action_video_type", "action_carousel_card_id",
		"action_carousel_card_name", "action_canvas_component_name", "age,action_type", "gender,action_type",
		"age,gender,action_type", "country,action_type", "region,action_type", "publisher_platform,action_type",
		"impression_device,action_type", "action_type,action_destination", "action_type,action_reaction"
	};
}
