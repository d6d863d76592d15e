/*
 * Runs insight statements through ExampleHost on a GraphConnection whose HTTP exchanges are
 * replayed from offline test data rather than a network. answer packs one expected request URL and
 * one response body into an inline base64 OfflineTestFile, so a statement that sends any other URL
 * fails with an ApiException. sent builds on that to read back the URL a statement produced. epoch
 * turns calendar days into UTC epoch seconds so the expected since and until parameters can be
 * written out. userErrors passes its cases to assertEachFails from the base class.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class InsightsTest extends ExampleHostTestBase
{
	/**
	 * Base query for the PAGE_FANS insight; tests append Period, date and EndTime conditions to
	 * it.
	 */
	private static final String FANS = "SELECT * FROM PageAndPostInsights WHERE Target='123' AND InsightName='PAGE_FANS'";

	@Override
	protected List<String> run(String connection, String statement) throws Exception
	{
		// The token is prepended to every connection string, which is why each expected URL ends
		// in access_token=TOKEN.
		return ExampleHost.run(new GraphConnection("OAuthAccessToken=TOKEN;" + connection), statement);
	}

	/**
	 * Test data answering one request to .../123/insights/&lt;request&gt; with the elements of values.
	 */
	private static String answer(String request, String values)
	{
		// The response's name is the request before any '?', so "page_fans_country?period=day&..."
		// answers with name page_fans_country; responselines=1,1 marks the following line as the
		// body.
		String lines = "statuscode=200|validateurl=https://graph.facebook.com/v18.0/123/insights/" + request + "|responselines=1,1\r\n"
				+ "{\"data\":[{\"name\":\"" + request.split("\\?")[0] + "\",\"values\":[" + values + "],\"description\":\"D\"}]}";
		// The header and body lines are base64-encoded into a single value for the OfflineTestFile
		// setting.
		return "OfflineTestFile=base64://" + Base64.getEncoder().encodeToString(lines.getBytes(StandardCharsets.UTF_8));
	}

	private static long epoch(String date)
	{
		// Midnight in UTC, so the result does not depend on the machine's time zone.
		return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	/**
	 * The request a statement sends, from the error of test data that expects another one.
	 */
	private String sent(String statement) throws Exception
	{
		try {
			// No real statement asks for insight "x", so the URL check is expected to fail.
			run(answer("x", ""), statement);
			// Reaching this line means the statement ran without the expected failure; the
			// statement becomes the assertion message.
			throw new AssertionError(statement);
		} catch (ApiException e) {
			// dateRange searches this message for the since and until parameters.
			return e.getMessage();
		}
	}

	@Test
	public void pageAndPostInsights() throws Exception
	{
		String row = ", insightname=PAGE_FANS, fromdatetime=2024-01-01, todatetime=2024-01-03, period=day, RowNumber=";
		// Both rows share every column except EndTime, Value and RowNumber, which counts up from
		// 1.
		assertEquals(List.of("target=123, Description=Fans, EndTime=2024-01-01T00:00:00+00:00, Value=10" + row + 1,
				"target=123, Description=Fans, EndTime=2024-01-02T00:00:00+00:00, Value=11" + row + 2),
				run("OfflineTestFile=examples/insights.txt", FANS + " AND Period='day' AND FromDateTime='2024-01-01' AND ToDateTime='2024-01-03'"));
	}

	@Test
	public void scriptedTableRemovesUnderscores() throws Exception
	{
		// The user_post and page_post keys come back as userpost and pagepost. An end_time at
		// 08:00 on day D+1 reads back as EndTime midnight on day D. EndTime<= day D sends until as
		// D plus two days.
		assertEquals(List.of("target=123, Description=D, userpost=3, pagepost=4, EndTime=2024-01-01T00:00:00+00:00, insightname=PAGE_IMPRESSIONS_BY_STORY_TYPE, period=day, RowNumber=1"),
				run(answer("page_impressions_by_story_type?period=day&since=" + epoch("2024-01-01") + "&until=" + epoch("2024-01-04") + "&access_token=TOKEN",
						"{\"value\":{\"user_post\":3,\"page_post\":4},\"end_time\":\"2024-01-02T08:00:00+0000\"}"),
						"SELECT * FROM InsightsByStoryType WHERE Target='123' AND InsightName='PAGE_IMPRESSIONS_BY_STORY_TYPE' AND Period='day' AND EndTime>='2024-01-01' AND EndTime<='2024-01-02'"));
	}

	@Test
	public void createdSchemaIsQueried() throws Exception
	{
		// Location makes CreateInsightSchema write into the temporary folder and lets the later
		// SELECT find the table there.
		String location = "Location=" + folder.getRoot() + ";";
		File schema = new File(folder.getRoot(), "PAGE_FANS_COUNTRY.rsd");
		// The schema file is named after the uppercased insight name plus .rsd.
		assertEquals(List.of("schemafile=" + schema + ", result=success"), run(location + answer("page_fans_country?period=day&access_token=TOKEN",
				"{\"value\":{\"us\":5,\"de\":2.5,\"fr\":\"n/a\"}}"), "EXEC CreateInsightSchema InsightName='page_fans_country', Target='123'"));
		// country codes in uppercase, each column of the type its sample parses as
		String text = Files.readString(schema.toPath());
		// The samples 5, 2.5 and "n/a" map to integer, double and string columns.
		for (String column : new String[] { "US\" xs:type=\"integer\"", "DE\" xs:type=\"double\"", "FR\" xs:type=\"string\"" }) {
			assertTrue(column, text.contains("<attr name=\"" + column));
		}
		// the schema's Period default and insightname go into the request
		assertEquals(List.of("target=123, Description=D, us=6, EndTime=2024-01-01T00:00:00+00:00, insightname=PAGE_FANS_COUNTRY, RowNumber=1"),
				run(location + answer("page_fans_country?period=day&access_token=TOKEN|skipurlparameters=since+until",
						"{\"value\":{\"us\":6},\"end_time\":\"2024-01-02T08:00:00+0000\"}"), "SELECT * FROM PAGE_FANS_COUNTRY WHERE Target='123'"));
	}

	@Test
	public void dateRange() throws Exception
	{
		// EndTime > D starts at D; EndTime < D ends a day after D (>= and <= in scriptedTableRemovesUnderscores)
		String url = sent(FANS + " AND EndTime>'2024-01-01' AND EndTime<'2024-01-03'");
		// The trailing '&' stops a longer number that merely starts with the expected one from
		// passing.
		assertTrue(url, url.contains("since=" + epoch("2024-01-01") + "&until=" + epoch("2024-01-04") + "&"));
		// no range: the 30 days up to now
		long before = Instant.now().getEpochSecond();
		Matcher m = Pattern.compile("since=(\\d+)&until=(\\d+)&").matcher(sent(FANS));
		assertTrue(m.find());
		long until = Long.parseLong(m.group(2));
		assertTrue(before <= until && until <= Instant.now().getEpochSecond());
		// since is 30 calendar days before until in the system zone, so across a daylight-saving
		// change it is not 30 times 86400 seconds.
		assertEquals(ZonedDateTime.ofInstant(Instant.ofEpochSecond(until), ZoneId.systemDefault()).minusDays(30).toEpochSecond(), Long.parseLong(m.group(1)));
	}

	@Test
	public void userErrors() throws Exception
	{
		// A minimal script that declares only Target and sets IsApp before calling the retrieve
		// operation, so querying it reaches the App Insights check.
		Files.writeString(new File(folder.getRoot(), "AppInsights.rsd").toPath(), "<rsb:script xmlns:rsb=\"x\"><rsb:info title=\"AppInsights\"><attr name=\"Target\"/>"
				+ "</rsb:info><rsb:set attr=\"IsApp\" value=\"true\"/><rsb:script method=\"GET\"><rsb:call op=\"facebookadoRetrieveInsights\"/></rsb:script></rsb:script>");
		String location = "Location=" + folder.getRoot(), exec = "EXEC CreateInsightSchema InsightName='page_fans', Target='123'";
		// Each case holds connection settings, a statement and the exact message. The unknown name
		// is reported uppercased, and a client id given without a secret triggers the App Insights
		// message.
		String[][] cases = {
			{ "OAuthAccessToken=;" + location, exec, "The OAuth Access Token must be specified to perform this operation." },
			{ "", exec, "You must specify the Location connection string property to indicate where the schema file will be saved." },
			{ "OAuthAccessToken=T;" + location, "EXEC CreateInsightSchema InsightName='page_fan', Target='123'", "The insight name 'PAGE_FAN' is not known." },
			{ "OAuthClientId=ID;" + answer("x", "") + ";" + location, "SELECT * FROM AppInsights WHERE Target='1'",
				"You must be using your own Facebook App to create and retrieve App Insights. Specify the OAuthClientId and OAuthClientSecret connection properties." } };
		assertEachFails(cases);
	}
}
