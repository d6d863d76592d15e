package PelveDex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A self-contained GET over java.net with options set by name (EncodeURL), used to download
 * licence data.
 */
public class WebRequest
{
	private final Map<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Hashtable<String, String> headers = new Hashtable<String, String>();
	private boolean followRedirects;
	private byte[] responseBody = new byte[0];

	/**
	 * A host would bring an offline test file; the licence request passes none, so requests always
	 * go out over java.net. The owner is not consulted.
	 */
	public WebRequest(OfflineTestHost host, Object owner)
	{
	}

	/**
	 * "name=value" sets an option and returns ""; "name" returns its value, or "" when unset.
	 */
	public String config(String setting)
	{
		int eq = setting.indexOf('=');
		if (eq < 0) {
			String value = options.get(setting.trim());
			return value == null ? "" : value;
		}
		options.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
		return "";
	}

	/**
	 * 0 never follows redirects; any other value follows them.
	 */
	public void setFollowRedirects(int mode)
	{
		followRedirects = mode != 0;
	}

	public void setAutoRedirect(boolean follow)
	{
		setFollowRedirects(follow ? 1 : 0);
	}

	/**
	 * Extra request headers as "Name: value" lines separated by CRLF.
	 */
	public void setOtherHeaders(String lines)
	{
		for (String line : StringUtil.splitLines(lines, true, "\r\n", true)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * There is only the JDK's TLS, so the mode changes nothing.
	 */
	public void setSecurityMode(int mode)
	{
	}

	/**
	 * Sends a GET and keeps the response body. An HTTP error status does not throw; a transport
	 * failure does.
	 */
	public void get(String url) throws ApiException
	{
		if (StringUtil.parseBoolean(config("EncodeURL"), false)) {
			url = encodeUrl(url);
		}
		HttpResponseWriter writer = new HttpResponseWriter(null);
		try {
			HttpRequestSender.transfer(url, "GET", headers, null, followRedirects, writer).disconnect();
		}
		catch (IOException | IllegalArgumentException ex) {
			throw new ApiException("WebRequest", ex.getMessage(), ex);
		}
		responseBody = writer.getBody();
	}

	/**
	 * Percent-encodes, as UTF-8, the characters not allowed in a URL (spaces, controls, non-ASCII
	 * and "<>\^`{|}); escapes already present and reserved characters stay.
	 */
	private static String encodeUrl(String url)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", c));
			}
			else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/**
	 * The response body; empty before get().
	 */
	public byte[] getResponseBody()
	{
		return responseBody;
	}
}
