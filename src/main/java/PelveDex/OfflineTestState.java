package PelveDex;

/**
 * The directives of one block of an offline test file. Line ranges are absolute one-based line
 * numbers, -1 when unset.
 */
class OfflineTestState
{
	String[] lines = new String[0];

	int requestHeadersStart = -1;
	int requestHeadersEnd = -1;
	int requestLinesStart = -1;
	int requestLinesEnd = -1;
	int responseHeadersStart = -1;
	int responseHeadersEnd = -1;
	int responseLinesStart = -1;
	int responseLinesEnd = -1;

	String validateRequest = "";
	String statusCode = "";
	String validateUrl = "";
	String streamResponseFile = "";

	boolean caseSensitive = true;
	boolean ignoreOrder;
	boolean validateRequestHeaders;
	boolean encodeRequest;
	boolean encodeResponse;
	boolean fireDisconnect;
	boolean fireTimeout;
	boolean normalizeNewlines;
	boolean resetConnection;
	boolean interrupted;
	boolean incompleteResponse;

	String[] skipHeaders = new String[0];
	String[] skipUrlParameters = new String[0];
	String[] skipRequestElements = new String[0];

	private String httpMethod = "";

	String getHttpMethod()
	{
		return httpMethod;
	}

	void setHttpMethod(String method)
	{
		httpMethod = method;
	}

	/**
	 * Request headers are checked only when the block sets validaterequestheaders and a range.
	 */
	boolean hasRequestHeaders()
	{
		return validateRequestHeaders && (requestHeadersStart != -1 || requestHeadersEnd != -1);
	}

	boolean hasRequestLines()
	{
		return requestLinesStart != -1 || requestLinesEnd != -1;
	}

	boolean hasResponseHeaders()
	{
		return responseHeadersStart != -1 || responseHeadersEnd != -1;
	}

	boolean hasResponseLines()
	{
		return responseLinesStart != -1 || responseLinesEnd != -1;
	}
}
