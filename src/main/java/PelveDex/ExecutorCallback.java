package PelveDex;

import java.util.ArrayList;

/**
 * Receives the events of an HTTP exchange and the rows of its parsed response. Every member has a
 * default, so a receiver overrides only what it needs.
 */
public interface ExecutorCallback extends RequestSigner
{
	/**
	 * A transfer starts: 0 for the request, 1 for the response.
	 */
	default void onStartTransfer(int direction)
	{
	}

	default void onStatusCode(String version, int code, String text)
	{
	}

	/**
	 * A response header.
	 */
	default void onHeader(String name, String value)
	{
	}

	/**
	 * A cookie set by the response.
	 */
	default void onCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}

	/**
	 * A chunk of the request (0) or response (1) body.
	 */
	default void onTransfer(int direction, long count, int percent, byte[] data)
	{
	}

	/**
	 * A transfer ends.
	 */
	default void onEndTransfer(int direction)
	{
	}

	/**
	 * A transport error, such as a disconnect or timeout.
	 */
	default void onError(int code, String text)
	{
	}

	/**
	 * The events below are declared for InsightsRequest's overrides; the HTTP layer raises none.
	 */
	default void onHeaders(ArrayList<FilterContext> headers) throws ApiException
	{
	}

	default void onStatusLine(int code, String text)
	{
	}

	default void onErrorStatus(String code, int status, String text)
	{
	}

	default void onPrologue(int length, String field)
	{
	}

	default void onEvent(int type, String name, String text)
	{
	}

	default void onFlags(String level, boolean[] flags)
	{
	}

	default void onBinary(byte[] data, String code, String text, String content, boolean[] flags)
	{
	}

	default void onText(String text)
	{
	}

	/**
	 * Called once per parsed row, after its values are set; the row is committed here.
	 */
	default void addThrottleHeader(RequestConfig config) throws ApiException
	{
		config.flush();
	}
}
