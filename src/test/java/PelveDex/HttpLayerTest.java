/*
 * Exercises the HTTP layer against offline test files instead of a server. send builds an
 * OfflineTestHost from a connection whose OfflineTestFile names the file, attaches a callback that
 * logs each transfer event as text, and returns the body HttpRequestSender hands back. The host
 * checks each request's method, URL, parameters and body against the current block and throws an
 * ApiException describing the difference. Blocks are consumed in order across sends, so the
 * counter is reset before each test and the order of sends within a test matters. The parse helper
 * runs ResponseParser over a body and flattens the rows it outputs.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class HttpLayerTest
{
	private static final String INSIGHTS = "https://graph.facebook.com/v18.0/123/insights/page_fans";
	/**
	 * Events from every send in a test pile up here, so a test clears the list before a send whose
	 * events it checks, unless that send is its first.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * The most recent request, kept so its response headers can be read after send returns.
	 */
	private HttpRequestMessage last;

	@Before
	public void restartBlocks()
	{
		HttpOfflineTestReader.resetDataCounter();
	}

	private String send(String testFile, String method, String url, String body) throws ApiException
	{
		ConnectionConfig connection = new ConnectionConfig();
		connection.setProperty("OfflineTestFile", testFile);
		// HttpOptions are taken from an ExecutionContext that carries only the connection
		// settings.
		OfflineTestHost host = new OfflineTestHost(null, HttpOptions.forSettings(new ExecutionContext(connection, null, null)));
		host.setUrl(url);
		last = new HttpRequestMessage(host);
		last.setCallback(new ExecutorCallback() {
			// Each callback logs one line with its direction, status or header name, so a test can
			// compare the whole sequence as a list of strings.
			public void onStartTransfer(int direction) { events.add("start " + direction); }
			public void onStatusCode(String version, int code, String text) { events.add("status " + version + " " + code); }
			public void onHeader(String name, String value) { events.add("header " + name); }
			public void onTransfer(int direction, long count, int percent, byte[] data) { events.add("transfer " + direction + " " + count); }
			public void onEndTransfer(int direction) { events.add("end " + direction); }
			public void onError(int code, String text) { events.add("error " + code + " " + text); }
		});
		if (body != null) {
			last.setBody(body);
		}
		// Returns the response body as text; refusals and test-file errors come out of this call
		// as exceptions.
		return new HttpRequestSender().send(last, method);
	}

	private static String inline(String text)
	{
		return "base64://" + Base64.getEncoder().encodeToString(text.getBytes());
	}

	private void assertRefused(String message, String testFile, String method, String url, String body)
	{
		ApiException e = assertThrows(ApiException.class, () -> send(testFile, method, url, body));
		assertTrue(e.getMessage(), e.getMessage().startsWith(message));
	}

	@Test
	public void answersAGetFromTheTestFileAndRefusesOtherRequests() throws Exception
	{
		String file = "src/test/resources/get-insights.txt";
		String body = send(file, "GET", INSIGHTS + "?access_token=TOKEN&period=day", null);
		assertTrue(body.startsWith("{\"data\":[{\"name\":\"page_fans\","));
		assertTrue(body.endsWith("}\r\n"));
		// The callback saw the header name in lowercase, while the stored headers answer to the
		// mixed-case name.
		assertEquals("{\"app_id_util_pct\": 12.5, \"acc_id_util_pct\": 3.25}", last.getHeaders().get("X-FB-Ads-Insights-Throttle"));
		// One start, the status and two headers, then a single response transfer of 275 bytes
		// closed by end 1.
		assertEquals(List.of("start 0", "status 1.1 200", "header content-type", "header x-fb-ads-insights-throttle",
				"start 1", "transfer 1 275", "end 1"), events);

		// The method check is what gets reported, even though the parameters also come in another
		// order. The next cases change the path, add a parameter and change a value, one at a
		// time.
		assertRefused("The submitted method does not match the expected method. Submitted POST. Expected GET.\r\nLines: -1-4",
				file, "POST", INSIGHTS + "?period=day&access_token=TOKEN", null);
		assertRefused("The submitted url does not match the expected url.", file, "GET", INSIGHTS + "x?period=day", null);
		assertRefused("The number of submitted parameters does not match", file, "GET", INSIGHTS + "?period=day&x=1", null);
		assertRefused("The submitted parameters do not match the expected parameters.\r\nMissing parameters include period=day",
				file, "GET", INSIGHTS + "?period=week", null);
	}

	@Test
	public void servesTheBlocksOfAFileInTurn() throws Exception
	{
		String file = "src/test/resources/two-blocks.txt";
		// Blocks are served in file order, and the third request wraps back to the first. The
		// first body keeps its trailing CRLF, the second has none.
		assertEquals("{\"block\":1}\r\n", send(file, "GET", "https://h/one", null));
		assertEquals("{\"block\":2}", send(file, "GET", "https://h/two", null));
		assertEquals("{\"block\":1}\r\n", send(file, "GET", "https://h/one", null));
	}

	@Test
	public void checksPostBodiesAsUrlJsonAndText() throws Exception
	{
		String file = "src/test/resources/post-bodies.txt";
		// The file has one block per kind of body: url-encoded parameters, JSON elements and plain
		// text.
		assertEquals("{\"ok\":\"url\"}\r\n", send(file, "POST", "https://h/p", "b=x+y&a=1"));
		assertEquals("{\"ok\":\"json\"}\r\n", send(file, "POST", "https://h/p", "{\"id\":7,\"tags\":[\"a\",\"b\"]}"));
		assertEquals("{\"ok\":\"text\"}\r\n", send(file, "POST", "https://h/p", "hello offline"));

		assertRefused("The submitted parameters do not match", file, "POST", "https://h/p", "a=1&b=z");
		// This send and the two at 609 and 610 bring the file back to the block whose body kind
		// the next refused request carries. It also shows x%20y is accepted where x+y was.
		send(file, "POST", "https://h/p", "a=1&b=x%20y");
		assertRefused("Element values do not match. Expected element id to have value 7, but instead found 8.", file, "POST", "https://h/p",
				"{\"id\":8,\"tags\":[\"a\",\"b\"]}");
		send(file, "POST", "https://h/p", "a=1&b=x%20y");
		send(file, "POST", "https://h/p", "{\"id\":7,\"tags\":[\"a\",\"b\"]}");
		assertRefused("The submitted request text does not match", file, "POST", "https://h/p", "hello online");
	}

	@Test
	public void parsesAJsonResponseIntoRows() throws Exception
	{
		String response = send("src/test/resources/get-insights.txt", "GET", INSIGHTS + "?period=day", null);
		Hashtable<String, String> mappings = new Hashtable<String, String>();
		mappings.put("/json/error/message", "errormessage");
		mappings.put("/json/paging/next", "Nextpage");
		String next = "Nextpage=https://graph.facebook.com/v18.0/123/insights?after=XYZ";

		// Without a sub-repeat path, the entries of values flatten into one row that repeats
		// values_value and values_end_time. Mapped paths such as paging/next are added as named
		// columns.
		assertEquals("name=page_fans, period=day, values_value=10, values_end_time=2024-01-02T08:00:00+0000, values_value=11, "
				+ "values_end_time=2024-01-03T08:00:00+0000, id=123/insights/page_fans/day, " + next, parse(response, mappings, null));
		// With "/values", each entry becomes its own row carrying the parent's fields and the
		// mapped next-page link.
		assertEquals("name=page_fans, period=day, id=123/insights/page_fans/day, values_value=10, values_end_time=2024-01-02T08:00:00+0000, " + next
				+ " | name=page_fans, period=day, id=123/insights/page_fans/day, values_value=11, values_end_time=2024-01-03T08:00:00+0000, " + next,
				parse(response, mappings, "/values"));
		// The error body has no data key, yet the mapped error message still yields a row.
		assertEquals("errormessage=Invalid OAuth access token.",
				parse("{\"error\":{\"message\":\"Invalid OAuth access token.\",\"code\":190}}", mappings, null));
	}

	private static String parse(String response, Hashtable<String, String> mappings, String subRepeatPath) throws ApiException
	{
		FilterContext inputs = new FilterContext();
		// A null SubRepeatPath goes in as is, and the first case relies on that.
		inputs.add("SubRepeatPath", subRepeatPath);
		ExecutionContext context = new ExecutionContext(null, inputs, null);
		// Mapping paths begin at /json, and the elements under data are the rows.
		new ResponseParser(context).parse(response, mappings, List.of("/json/data"), true);
		List<String> rows = new ArrayList<String>();
		for (ResultRow row : context.getOutput().getRows()) {
			List<String> pairs = new ArrayList<String>();
			// Each value is a name/value pair; a row prints as name=value items joined by ", ",
			// and rows are joined by " | ".
			for (String[] pair : row.getValues()) {
				pairs.add(pair[0] + "=" + pair[1]);
			}
			rows.add(String.join(", ", pairs));
		}
		return String.join(" | ", rows);
	}

	@Test
	public void reportsTheErrorsATestFileAsksFor() throws Exception
	{
		// responselines=1,5 asks for lines the block does not have, which is reported as a
		// test-file error.
		assertRefused("There is a problem with the test. Please make sure the ResponseLines are set properly.",
				inline("statuscode=200|responselines=1,5\r\n{}"), "GET", "https://h/", null);

		events.clear();
		// firedisconnect reports error 1 through onError right after the request starts, and send
		// fails with the same text.
		assertRefused("Disconnect error", inline("statuscode=200|firedisconnect\r\n"), "GET", "https://h/", null);
		assertEquals(List.of("start 0", "error 1 Disconnect error"), events);

		// The first block is marked incomplete: its 10-byte body is transferred, then send throws
		// IncompleteResponseException, and the following send gets the second block.
		String file = inline("statuscode=200|incompleteresponse|nextdata=2|responselines=1,1\r\n{\"part\":1}\r\n"
				+ "statuscode=200|responselines=1,1\r\n{\"part\":2}");
		events.clear();
		assertThrows(IncompleteResponseException.class, () -> send(file, "GET", "https://h/", null));
		assertTrue(events.contains("transfer 1 10"));
		assertEquals("{\"part\":2}", send(file, "GET", "https://h/", null));
	}
}
