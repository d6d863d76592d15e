package PelveDex;

import java.io.ByteArrayOutputStream;

/**
 * Receives the events of one HTTP exchange, from the offline test reader or the network, collects
 * the response headers and body, and forwards each event to the request's callback.
 */
public class HttpResponseWriter
{
	private static final String RESPONSE_HEADER = "HttpOfflineTestResponseHeaders:";
	private static final String REQUEST_HEADER = "HttpOfflineTestRequestHeaders:";

	private final ExecutorCallback callback;
	private final ParameterMap headers = new ParameterMap();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	/**
	 * The callback may be null.
	 */
	public HttpResponseWriter(ExecutorCallback callback)
	{
		this.callback = callback == null ? new ExecutorCallback() {} : callback;
	}

	/**
	 * A transfer starts: 0 for the request, 1 for the response (which clears the body).
	 */
	public void fireStartTransfer(int direction)
	{
		if (direction == 1) {
			body.reset();
		}
		callback.onStartTransfer(direction);
	}

	public void fireStatus(String version, int code, String text)
	{
		callback.onStatusCode(version, code, text);
	}

	/**
	 * A response header. The reader's names carry a prefix, which is dropped; its echoes of the
	 * expected request headers are not part of the response and are ignored.
	 */
	public void fireHeader(String name, String value)
	{
		if (name.startsWith(REQUEST_HEADER)) {
			return;
		}
		if (name.startsWith(RESPONSE_HEADER)) {
			name = name.substring(RESPONSE_HEADER.length());
		}
		headers.add(name, value);
		callback.onHeader(name, value);
	}

	public void addCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
		callback.onCookie(name, value, expires, domain, path, secure);
	}

	/**
	 * A chunk of data; response chunks (direction 1) are added to the body.
	 */
	public void fireTransfer(int direction, long count, int percent, byte[] data)
	{
		if (direction == 1) {
			body.write(data, 0, (int) count);
		}
		callback.onTransfer(direction, count, percent, data);
	}

	public void fireEndTransfer(int direction)
	{
		callback.onEndTransfer(direction);
	}

	public void fireError(int code, String text)
	{
		callback.onError(code, text);
	}

	/**
	 * The response headers; names ignore case.
	 */
	public ParameterMap getHeaders()
	{
		return headers;
	}

	public byte[] getBody()
	{
		return body.toByteArray();
	}
}
