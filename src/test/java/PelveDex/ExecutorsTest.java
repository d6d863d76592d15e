package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class ExecutorsTest extends ExampleHostTestBase
{
	private static final String COMMENTS = "SELECT ID, Message FROM Comments WHERE Target = '123_456'";

	private static String inline(String... lines)
	{
		return "base64://" + Base64.getEncoder().encodeToString(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void commentsOfATarget() throws Exception
	{
		assertEquals(Arrays.asList("ID=123_456_1, Message=hi, target=123_456", "ID=123_456_2, Message=hello, target=123_456"),
				run("OAuthAccessToken=TOKEN;OfflineTestFile=examples/comments.txt", COMMENTS));
	}

	@Test
	public void postsWithALimitFollowTheNextPage() throws Exception
	{
		// With LIMIT 2 the first row carries the next-page link twice, as Nextpage and, with a
		// "|1" suffix, as rows@next; the second row carries neither.
		String next = "https://graph.facebook.com/v18.0/123/posts?fields=id%2C+message&limit=2&access_token=TOKEN&after=A1";
		assertEquals(Arrays.asList("ID=123_1, Message=first, Nextpage=" + next + ", rows@next=" + next + "|1, target=123",
				"ID=123_2, Message=second, target=123"),
				run("OAuthAccessToken=TOKEN;OfflineTestFile=examples/posts.txt", "SELECT ID, Message FROM Posts WHERE Target = '123' LIMIT 2"));
	}

	@Test
	public void userErrors() throws Exception
	{
		// The three cases are: no access token, a table queried without its Target, and a table
		// name that does not exist.
		String[][] cases = {
			{ "", COMMENTS, "The OAuth Access Token must be specified to perform this operation." },
			{ "OAuthAccessToken=TOKEN", "SELECT * FROM Ratings", "A target must be specified to perform this operation." },
			{ "OAuthAccessToken=TOKEN", "SELECT * FROM Nope", "Could not find the table 'Nope'." } };
		assertEachFails(cases);
	}

	@Test
	public void functionValue() throws Exception
	{
		// The connection string is empty, and the statement reads no table, so no token is asked
		// for. toLowerCase(Locale.ROOT) keeps the expectation the same under any default locale.
		assertEquals(List.of("AbC".toLowerCase(Locale.ROOT)), run("", "SELECT LOWER('AbC')"));
	}

	@Test
	public void appSecretProof() throws Exception
	{
		// The proof is the HMAC-SHA256 of the access token keyed by the client secret, written in
		// lowercase hex. The validateurl in the test file matches only if the request carries
		// exactly this value after access_token.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String proof = HexFormat.of().formatHex(mac.doFinal("TOKEN".getBytes(StandardCharsets.UTF_8)));
		String file = inline("statuscode=200|validateurl=https://graph.facebook.com/v18.0/123_456/comments?fields=id&limit=1000"
				+ "&access_token=TOKEN&appsecret_proof=" + proof + "|responselines=1,1", "{\"data\":[{\"id\":\"123_456_1\"}]}");
		assertEquals(List.of("ID=123_456_1, target=123_456"),
				run("OAuthAccessToken=TOKEN;OAuthClientSecret=secret;OfflineTestFile=" + file, "SELECT ID FROM Comments WHERE Target = '123_456'"));
	}

	@Test
	public void throttlingIsKeptPerTokenAndHeader() throws Exception
	{
		// a generated ad table under Location: its requests are throttled on x-ad-account-usage, and
		// a time column that the answer leaves out stays empty
		Files.writeString(new File(folder.getRoot(), "Campaigns.rsd").toPath(), "<rsb:script xmlns:rsb=\"x\"><rsb:info title=\"Campaigns\">"
				+ "<attr name=\"ID\" other:internalcolumnname=\"id\" other:selectname=\"id\"/><attr name=\"Target\" other:supportedfilters=\"=\"/>"
				+ "<attr name=\"StartTime\" xs:type=\"time\" other:internalcolumnname=\"start_time\" other:selectname=\"start_time\"/>"
				+ "</rsb:info><rsb:script method=\"GET\"><rsb:set attr=\"relationtype\" value=\"campaigns\"/><rsb:call op=\"facebookadoSelectOperation\"/>"
				+ "</rsb:script></rsb:script>");
		// One block whose single header line reports account usage and whose single body line
		// holds one campaign.
		String file = inline("statuscode=200|responseheaders=1,1|responselines=2,2", "x-ad-account-usage: {\"acc_id_util_pct\": 1}",
				"{\"data\":[{\"id\":\"c1\"}]}");
		// Location points at the folder holding Campaigns.rsd so the table is found there;
		// ThrottleSeconds=2 is the wait the timing check measures against, with the 1000 ms
		// thresholds leaving slack.
		String settings = ";_AccountID=act_1;ThrottleSeconds=2;Location=" + folder.getRoot() + ";OfflineTestFile=" + file;
		List<Long> times = new ArrayList<Long>();
		// OTHER comes second so a different token is timed right after a throttled answer, and
		// THROTTLED repeats twice so each of its later requests is timed.
		for (String token : new String[] { "THROTTLED", "OTHER", "THROTTLED", "THROTTLED" }) {
			long start = System.currentTimeMillis();
			// The header value becomes a column of the row, its 1 read as the number 1.0.
			assertEquals(List.of("ID=c1, x-ad-account-usage=1.0, target=act_1"), run("OAuthAccessToken=" + token + settings, "SELECT ID, StartTime FROM Campaigns WHERE Target = 'act_1'"));
			times.add(System.currentTimeMillis() - start);
		}
		// the usage the first answer reported makes only the same token wait for ThrottleSeconds,
		// counted from its last request
		assertTrue(times.toString(), times.get(1) < 1000 && times.get(2) >= 1000 && times.get(3) >= 1000);
	}

	@Test
	public void executorRules() throws Exception
	{
		// Capitals start new underscore parts, so "DMA" splits into three. Digits after a
		// lowercase letter start a part, as in video_10_sec, but stay with a preceding single
		// capital, as in a_b1.
		assertEquals("video_10_sec a_b1 action_type d_m_a", String.join(" ", AbstractInsightsExecutor.toSnakeCase("Video10Sec"),
				AbstractInsightsExecutor.toSnakeCase("aB1"), AbstractInsightsExecutor.toSnakeCase("ActionType"), AbstractInsightsExecutor.toSnakeCase("DMA")));

		Hashtable<String, String> filters = new Hashtable<String, String>();
		FilterContext params = new FilterContext();
		// With no filter on the column, getParamValue falls back to the parameter named by the
		// column plus "default". A "breakdown[=]" filter, keyed by the lowercased name, takes
		// precedence.
		params.set("Breakdowndefault", "country");
		assertEquals("country", AbstractInsightsExecutor.getParamValue("Breakdown", filters, params));
		filters.put("breakdown[=]", "age");
		assertEquals("age", AbstractInsightsExecutor.getParamValue("Breakdown", filters, params));

		// missing: not an identifier of the table, or filtered on '' or NULL
		Hashtable<String, String> map = new Hashtable<String, String>();
		assertFalse(AbstractInsightsExecutor.isTargetAndIdMissing(map, "id,target", null));
		map.put("id[=]", "");
		assertTrue(AbstractInsightsExecutor.isTargetAndIdMissing(map, "id", null));
		// Without an identifier list the result is false, even with the empty id filter in place.
		assertFalse(AbstractInsightsExecutor.isTargetAndIdMissing(map, null, null));
		map.put("target[=]", "NULL");
		// With both identifiers listed, one empty and the other NULL counts as missing; once
		// target holds a real value, it no longer does.
		assertTrue(AbstractInsightsExecutor.isTargetAndIdMissing(map, "id,target", null));
		map.put("target[=]", "1");
		assertFalse(AbstractInsightsExecutor.isTargetAndIdMissing(map, "id,target", null));

		InsightsExecutorStub executor = new InsightsExecutorStub();
		executor.connection = new GraphConnection("");
		// An empty list and the gender and age pair pass, while age with product_id is refused.
		// The last call shows IgnoreValidationException=true on the connection lets that pair
		// through.
		executor.validateBreakdowns(List.of());
		executor.validateBreakdowns(List.of("gender", "age"));
		try {
			executor.validateBreakdowns(List.of("age", "product_id"));
			fail();
		} catch (ApiException e) {
			assertTrue(e.getMessage().startsWith("Only certain breakdown columns may be selected togther."));
		}
		executor.connection = new GraphConnection("IgnoreValidationException=true");
		executor.validateBreakdowns(List.of("age", "product_id"));

		// operation names read from the parameters, not the literals themselves
		FilterContext auth = new FilterContext();
		auth.set("AccessToken", "T");
		auth.set("opname", new String("GetRelationship"));
		// For GetRelationship only the access token is added, joined with & because the URL
		// already has a query.
		assertEquals("u?fields=id&access_token=T", executor.appendAuthParams(auth, "u?fields=id"));
		auth.set("opname", new String("BaseSearch"));
		auth.set("client_secret", "s");
		// For BaseSearch with a client_secret, appsecret_proof comes first and opens the query
		// with ?, since u has none.
		assertTrue(executor.appendAuthParams(auth, "u").startsWith("u?appsecret_proof="));
	}
}
