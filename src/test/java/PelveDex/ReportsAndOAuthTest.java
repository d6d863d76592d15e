/*
 * Covers CreateAdInsightsReport and GetOAuthAccessToken run through ExampleHost. The report
 * procedure writes its script to OutputDirectory, or returns it base64-encoded when no directory
 * is given. The written script then works as a queryable table when Location points at that
 * folder. blocks chains several request and response pairs into one inline offline file, so a
 * single statement can be checked across a sequence of HTTP calls. The OAuth tests check when a
 * short token is exchanged for a long one, what is stored under the _persist_ keys, and which
 * scope is requested first.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Test;

public class ReportsAndOAuthTest extends ExampleHostTestBase
{
	/**
	 * Two fields and two breakdowns, which become the last four columns of the generated script.
	 */
	private static final String REPORT = "EXEC CreateAdInsightsReport ReportName='MyReport', Target='act_1', Fields='Clicks,Spend', Breakdowns='Age,Gender', DatePreset='last_7d', TimeIncrement='1'";
	private static final String TOKEN = "EXEC GetOAuthAccessToken AuthMode='App', Verifier='CODE', CallbackUrl='http://localhost:33333'";
	private static final String GRAPH = "https://graph.facebook.com/v18.0/";

	/**
	 * Inline test data, one block per directive settings and response line.
	 */
	private static String blocks(String... pairs)
	{
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Every block except the last gets nextdata=2 so replay moves on to the next block.
			// Arguments must come in pairs, settings then response line.
			lines.add("statuscode=200|" + pairs[i] + (i + 2 < pairs.length ? "|nextdata=2" : "") + "|responselines=1,1");
			lines.add(pairs[i + 1]);
		}
		return "base64://" + Base64.getEncoder().encodeToString(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void reportScriptIsWrittenOrReturned() throws Exception
	{
		// With OutputDirectory, the script is written as <ReportName>.rsd and only result=success
		// is returned.
		assertEquals(List.of("result=success"), run("", REPORT + ", OutputDirectory='" + folder.getRoot() + "'"));
		String script = Files.readString(new File(folder.getRoot(), "MyReport.rsd").toPath());
		List<String> columns = new ArrayList<String>();
		for (AttributeSet definition : DataAccess.definitionsOf(script)) {
			columns.add(definition.get("info:name"));
		}
		// The fixed input columns come first, then the Fields and then the Breakdowns, each in the
		// order given.
		assertEquals("[Target, DatePreset, DateStart, DateEnd, TimeIncrement, Level, ActionAttributionWindows, AdEffectiveStatus, UseAsync, DefaultSummary, Clicks, Spend, Age, Gender]", columns.toString());
		assertEquals("true", DataAccess.infoOf(script).get("other:isprebuiltreport"));
		// Splitting on '=' or ',' plus an optional space gives key, value, key and so on, so
		// row[1] is the first value, the base64 script.
		String[] row = run("", REPORT).get(0).split("[=,] ?");
		assertEquals(script, new String(Base64.getDecoder().decode(row[1]), StandardCharsets.UTF_8));
	}

	@Test
	public void reportRunsAsyncOnTheDefaultAccount() throws Exception
	{
		// Writes MyReport.rsd so the SELECT below can find it through Location.
		run("", REPORT + ", OutputDirectory='" + folder.getRoot() + "'");
		String query = "breakdowns=age%2Cgender&date_preset=last_7d&time_increment=1&access_token=T";
		// Four calls in order: look up one ad account because no Target was given, POST to start
		// the job, poll its status, then GET the results by run id.
		String file = blocks("validateurl=" + GRAPH + "me/adaccounts?fields=&limit=1&access_token=T", "{\"data\":[{\"id\":\"act_7\"}]}",
				"validatehttpmethod=POST|validateurl=" + GRAPH + "act_7/insights?fields=clicks%2C+spend&" + query, "{\"report_run_id\":\"9\"}",
				"validateurl=" + GRAPH + "9?fields=id%2Casync_status%2Casync_percent_completion&access_token=T", "{\"async_status\":\"Job Completed\",\"async_percent_completion\":100}",
				"validatehttpmethod=GET|validateurl=" + GRAPH + "9/insights?" + query, "{\"data\":[{\"clicks\":\"5\",\"spend\":\"1.5\",\"age\":\"18-24\",\"gender\":\"male\"}]}");
		// Target comes from the looked-up account; breakdowns are sent lowercased and
		// comma-encoded.
		assertEquals(List.of("Clicks=5, Spend=1.5, Age=18-24, Gender=male, target=act_7, timeincrement=1, useasync=true, datepreset=last_7d"),
				run("OAuthAccessToken=T;Location=" + folder.getRoot() + ";OfflineTestFile=" + file, "SELECT * FROM MyReport WHERE UseAsync='true'"));
	}

	@Test
	public void reportInputErrors() throws Exception
	{
		String[][] cases = {
			{ "Fields='Clicks,Foo,Clicks'", "Errors detected while parsing input for \"Fields\". Please remove duplicate input values for \"Fields\". Duplicated inputs:[Clicks]. Please remove invalid inputs for \"Fields\": [Foo]. Please see documentation for valid values." },
			{ "Breakdowns='Age,Sex'", "Errors detected while parsing input for \"Breakdowns\". Please remove invalid inputs for \"Breakdowns\": [Sex]." },
			{ "Breakdowns='Age,ProductId'", "Only certain breakdown columns may be selected togther." },
			{ "ReportName='../R', OutputDirectory='" + folder.getRoot() + "'", "The report file must be located inside the output directory." } };
		for (String[] c : cases) {
			try {
				run("", "EXEC CreateAdInsightsReport ReportName='R', DatePreset='last_7d', TimeIncrement='1', " + c[0]);
				fail(c[0]);
			} catch (ApiException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(c[1]));
			}
		}
	}

	@Test
	public void accessTokenIsExchangedOrKept() throws Exception
	{
		// The code is first exchanged for SHORT with expires 3600, then SHORT is POSTed for LONG.
		// The second block checks the request body given on its following line.
		GraphConnection connection = new GraphConnection("OAuthClientId=CID;OAuthClientSecret=SECRET;OfflineTestFile=" + blocks(
				"validateurl=" + GRAPH + "oauth/access_token?client_id=CID&redirect_uri=http://localhost:33333&client_secret=SECRET&code=CODE", "{\"access_token\":\"SHORT\",\"expires\":3600}",
				"validatehttpmethod=POST|validaterequest=url|requestlines=2,2", "{\"access_token\":\"LONG\",\"expires_in\":5183944}\r\n"
						+ "fb_exchange_token=SHORT&grant_type=fb_exchange_token&client_id=CID&client_secret=SECRET&redirect_uri=http%3A%2F%2Flocalhost%3A33333"));
		// ExpiresIn stays at 3600, the first response's value, even though the long token came
		// with its own expires_in.
		assertEquals(List.of("OAuthAccessToken=LONG, oauthrefreshtoken=LONG, ExpiresIn=3600"), ExampleHost.run(connection, TOKEN));
		// The results are also stored on the connection under the _persist_ keys.
		assertEquals("LONG 3600", connection.get("_persist_oauthaccesstoken") + " " + connection.get("_persist_oauthexpiresin"));
		// a token of the connection is saved as is; the test file refuses any request
		connection = new GraphConnection("OAuthAccessToken=TOK;OfflineTestFile=" + blocks("validateurl=none", ""));
		// validateurl=none matches no request, so this passes only if no HTTP call is made.
		assertEquals(List.of("oauthaccesstoken=TOK"), ExampleHost.run(connection, TOKEN));
		assertEquals("TOK", connection.get("_persist_oauthaccesstoken"));
	}

	@Test
	public void expiresDecidesTheExchange() throws Exception
	{
		String settings = "OAuthClientId=CID;OAuthClientSecret=SECRET;OfflineTestFile=";
		// Each case gets one block per call. With expires of 90000 the short token is kept without
		// a POST. With no expires it is exchanged, and ExpiresIn becomes 2592000, which is 30 days
		// in seconds.
		assertEquals(List.of("OAuthAccessToken=SHORT, oauthrefreshtoken=SHORT, ExpiresIn=90000"),
				run(settings + blocks("validatehttpmethod=GET", "{\"access_token\":\"SHORT\",\"expires\":90000}"), TOKEN));
		assertEquals(List.of("OAuthAccessToken=LONG, oauthrefreshtoken=LONG, ExpiresIn=2592000"),
				run(settings + blocks("validatehttpmethod=GET", "{\"access_token\":\"SHORT\"}", "validatehttpmethod=POST", "{\"access_token\":\"LONG\"}"), TOKEN));
	}

	@Test
	public void scopeByClientCredentialsAndProvider() throws Exception
	{
		// Each case is a connection prefix and the scope expected first.
		String[][] cases = { { "", "public_profile" }, { "OAuthClientId=CID;", "user_birthday" },
			{ "OAuthClientSecret=S;ProviderName=Other;", "read_insights" }, { "Scope=ads_read;", "ads_read" } };
		for (String[] c : cases) {
			FilterContext inputs = new FilterContext();
			inputs.set("AuthMode", "App");
			FacebookOAuth oauth = new FacebookOAuth();
			oauth.authorize(new OAuthSettings(new GraphConnection(c[0] + "OAuthAccessToken=TOK"), inputs, null));
			// Only the first comma-separated scope is compared; the prefix serves as the failure
			// message.
			assertEquals(c[0], c[1], oauth.requestParams.get("Scope").split(",")[0]);
		}
	}
}
