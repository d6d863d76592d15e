package PelveDex;

import java.net.HttpURLConnection;

/**
 * One HTTP request: its host, body and callback, and after sending the response headers.
 */
public class HttpRequestMessage
{
	final OfflineTestHost host;
	ExecutorCallback callback;
	Object body;
	HttpResponseWriter writer;
	HttpURLConnection connection;

	public HttpRequestMessage(OfflineTestHost host)
	{
		this.host = host;
	}

	public void setCallback(ExecutorCallback callback)
	{
		this.callback = callback;
	}

	public void setBody(byte[] body)
	{
		this.body = body;
	}

	/**
	 * The text is sent in the host's encoding.
	 */
	public void setBody(String body)
	{
		this.body = body;
	}

	public void setBodyText(String body)
	{
		setBody(body);
	}

	/**
	 * Releases the network connection; the response stays readable.
	 */
	public void close()
	{
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * The response headers (empty before the request is sent); names ignore case.
	 */
	public ParameterMap getHeaders()
	{
		return writer == null ? new ParameterMap() : writer.getHeaders();
	}
}
