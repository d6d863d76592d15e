package PelveDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends an HTTP request. When the host has an offline test file, HttpOfflineTestReader checks the
 * request and answers it from the file; otherwise the request goes out over java.net.
 */
public class HttpRequestSender
{
	/**
	 * Sends with POST when the host says so, else with GET.
	 */
	public String send(HttpRequestMessage message) throws ApiException
	{
		return send(message, message.host.isPostMethod() ? "POST" : "GET");
	}

	/**
	 * Returns the response body as text. An error status does not throw: its body is returned.
	 * The reader's ApiExceptions pass unchanged; transport failures are wrapped.
	 */
	public String send(HttpRequestMessage message, String method) throws ApiException
	{
		OfflineTestHost host = message.host;
		HttpResponseWriter writer = new HttpResponseWriter(message.callback);
		message.writer = writer;
		if (host.isEnabled() && !StringUtil.isEmpty(host.getTestFile())) {
			HttpOfflineTestReader reader = new HttpOfflineTestReader(host);
			reader.resetIfFileChanged();
			reader.validate(writer, method, message.body);
		}
		else {
			byte[] data = message.body instanceof String ? StringUtil.getBytes((String) message.body, host.getEncoding()) : (byte[]) message.body;
			try {
				message.connection = transfer(host.getUrl(), method, host.getRequestHeaders(), data, true, writer);
			}
			catch (IOException | IllegalArgumentException ex) {
				writer.fireError(1, StringUtil.getErrorMessage(ex));
				throw new ApiException("HttpRequestSender", StringUtil.getErrorMessage(ex), ex);
			}
		}
		return StringUtil.decodeString(writer.getBody(), charsetOf(writer.getHeaders().get("Content-Type"), host.getEncoding()));
	}

	private static String charsetOf(String contentType, String fallback)
	{
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return at < 0 ? fallback : contentType.substring(at + 8).split(";")[0].replace("\"", "").trim();
	}

	/**
	 * Makes one exchange over java.net and raises its events on the writer: the request body
	 * (transfer 0), the status, headers and cookies, then the response body (transfer 1), which is
	 * the error body for a status of 400 or above. Returns the connection after the body is read.
	 */
	static HttpURLConnection transfer(String url, String method, Map<String, String> headers, byte[] body, boolean followRedirects, HttpResponseWriter writer) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(followRedirects);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		if (body != null) {
			connection.setDoOutput(true);
			writer.fireStartTransfer(0);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			writer.fireTransfer(0, body.length, 100, body);
			writer.fireEndTransfer(0);
		}
		int code = connection.getResponseCode();
		String statusLine = connection.getHeaderField(0);
		String version = statusLine != null && statusLine.startsWith("HTTP/") ? statusLine.substring(5, statusLine.indexOf(' ')) : "1.1";
		writer.fireStatus(version, code, connection.getResponseMessage());
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() == null) {
				continue;
			}
			for (String value : header.getValue()) {
				if (header.getKey().equalsIgnoreCase("Set-Cookie")) {
					for (HttpCookie cookie : HttpCookie.parse(value)) {
						writer.addCookie(cookie.getName(), cookie.getValue(), null, cookie.getDomain(), cookie.getPath(), cookie.getSecure());
					}
				}
				writer.fireHeader(header.getKey(), value);
			}
		}
		writer.fireStartTransfer(1);
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in != null) {
			try (InputStream stream = in) {
				long length = connection.getContentLengthLong();
				long total = 0;
				byte[] buffer = new byte[8192];
				int read;
				while ((read = stream.read(buffer)) != -1) {
					total += read;
					writer.fireTransfer(1, read, length > 0 ? (int) (100 * total / length) : 0, Arrays.copyOf(buffer, read));
				}
			}
		}
		writer.fireEndTransfer(1);
		return connection;
	}
}
