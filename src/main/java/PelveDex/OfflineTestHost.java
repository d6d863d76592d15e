package PelveDex;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Describes one outgoing request (URL, method, headers) and the offline test file that may answer
 * it.
 */
public class OfflineTestHost
{
	private final String testFile;
	private boolean enabled = true;
	private String url = "";
	private String contentType = "";
	private boolean maskParameters;
	private final ArrayList<String> maskedParameters = new ArrayList<String>();
	private boolean postMethod;

	/**
	 * The owner (the session or parameters the request is made for) is not consulted.
	 */
	public OfflineTestHost(Object owner, HttpOptions options)
	{
		testFile = options == null ? "" : options.getTestFile();
	}

	/**
	 * Whether a test file may answer the request (the default).
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public void setMaskParameters(boolean mask)
	{
		maskParameters = mask;
	}

	/**
	 * Adds a query parameter whose value getRequestUrl() shows as MASKED.
	 */
	public void setMaskedParameter(String name)
	{
		maskedParameters.add(name);
	}

	public void setPostMethod(boolean post)
	{
		postMethod = post;
	}

	public boolean isPostMethod()
	{
		return postMethod;
	}

	/**
	 * Both senders return the response body as text, so there is nothing to switch.
	 */
	public void setRawResponse(boolean raw)
	{
	}

	public String getTestFile()
	{
		return testFile;
	}

	public boolean isInlineData()
	{
		return StringUtil.startsWith(testFile, "base64://", true);
	}

	/**
	 * The charset of request and response bodies.
	 */
	public String getEncoding()
	{
		return "UTF-8";
	}

	/**
	 * The URL as the test file sees it: masked parameters carry the value MASKED. The request
	 * itself goes to getUrl().
	 */
	public String getRequestUrl()
	{
		String masked = url;
		if (maskParameters) {
			for (String name : maskedParameters) {
				masked = Pattern.compile("([?&]" + Pattern.quote(name) + "=)[^&]*").matcher(masked).replaceAll("$1MASKED");
			}
		}
		return masked;
	}

	/**
	 * The headers sent besides Host, User-Agent and Content-Length.
	 */
	public Hashtable<String, String> getRequestHeaders()
	{
		Hashtable<String, String> headers = new Hashtable<String, String>();
		if (!StringUtil.isEmpty(contentType)) {
			headers.put("Content-Type", contentType);
		}
		return headers;
	}

	/**
	 * No stream: the response is raised as transfer events.
	 */
	public OutputStream getOutputStream()
	{
		return null;
	}

	/**
	 * 0 lets the reader use its default buffer size.
	 */
	public int getBufferSize()
	{
		return 0;
	}
}
