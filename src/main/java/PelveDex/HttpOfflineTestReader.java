package PelveDex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class HttpOfflineTestReader {
	
	/**
	 * Shared by every reader and every call: the number of nextdata jumps nextRequestBlock follows
	 * before it reads a directive line. It goes up by one after each block that itself carries a
	 * nextdata setting, and returns to zero otherwise, on ApiException failures, or when
	 * resetIfFileChanged sees a new file.
	 */
	private static int nextDataCount = 0;
	
	/**
	 * Index of the directive line chosen by nextRequestBlock. parseDirectives adds workingLine + 1
	 * to each relative range, so this must be set before the directives are parsed.
	 */
	private int workingLine;
	
	/**
	 * Read buffer size that streamData uses whenever the host reports a buffer size below 1.
	 */
	private static final int lDefaultStreamDataBufferSize = 102400;
	
	/**
	 * Static, so resetIfFileChanged compares against the file used by any earlier reader, not only
	 * this one.
	 */
	private static String lastFilePath = "";
	
	private final OfflineTestHost host;
	
	private final String fileContent;
	
	/**
	 * Passed to fireError and used as the exception text for firedisconnect or firetimeout blocks.
	 * Because it lives on the reader, parseDirectives overwrites it per block.
	 */
	private String errorMessage = "Disconnect error";
	
	/**
	 * Set by markInterrupted and cleared at the start of each validate call. It is only consulted
	 * when the current block carries the interrupted directive.
	 */
	private boolean interruptCalled;
	
	/**
	 * The test file value is read once here and kept for the life of the reader.
	 */
	public HttpOfflineTestReader(OfflineTestHost oHost) {
		host = oHost;
		fileContent = host.getTestFile();
		
	}
	
	/**
	 * Readers for the same file keep walking the block sequence, while the first reader for a
	 * different file starts over at the first block.
	 */
	public void resetIfFileChanged() {
		//Reset if a different file is being read
		if(!fileContent.equals(lastFilePath))
			resetDataCounter();
		
		lastFilePath = fileContent;
	}
	
	/**
	 * Posts to the given URL, reads the reply's top-level JSON members into a table, and returns
	 * the "verifier" member after the reply's localhost and localport match the caller's. Any
	 * ApiException resets the shared block counter, so the next test starts at the first block,
	 * and is rethrown carrying only its message.
	 */
	public static String fetchVerifier(OfflineTestHost host, String url, String localHost, int localPort) throws ApiException {
		try{
			host.setUrl(url);
			HttpRequestMessage req = new HttpRequestMessage(host);
			HttpRequestSender snd = new HttpRequestSender();
			String content = snd.send(req, "POST");
			//Parse the response as JSON
			JsonNavigator json = new JsonNavigator();
			json.parse(content);
			json.setXPath("/");
			if(json.getChildCount() == 0) 
				throw new ApiException("", "There is a problem with the test file.");
			
			// Keys are lowercased so the lookups below match regardless of the reply's casing.
			// Double quotes are stripped from values, and a repeated name keeps its last value.
			Hashtable elements = new Hashtable();
			for(int i = 0; i < json.getChildCount(); i++) {
				elements.put(json.getChildName(i).toLowerCase(), StringUtil.replace(json.getChildValue(i), "\"", ""));
			}
			
			String certLocalHost = (String)elements.get("localhost");
			// A missing or non-numeric localport yields the fallback 0 passed to toInt. It then
			// fails the port check below unless the caller's port is also 0.
			int certLocalPort = StringUtil.toInt((String)elements.get("localport"), 0);
			String verifConstant = (String)elements.get("verifier");
			
			if("localhost".equals(localHost))
				localHost = "127.0.0.1";
			
			if("localhost".equals(certLocalHost))
				certLocalHost = "127.0.0.1";
			
			// A reply with no localhost member leaves certLocalHost null, so equals returns false
			// and the check fails.
			if(!localHost.equals(certLocalHost))
				throw new ApiException("", "A different localhost was expected");
			
			if(localPort != certLocalPort)
				throw new ApiException("", "A different port was expected");
			
			return verifConstant;
		}catch(ApiException expt){
			resetDataCounter();
			throw new ApiException("", StringUtil.getErrorMessage(expt));
		}
		
	}

	/**
	 * Zero makes the next nextRequestBlock call read the first line of the file.
	 */
	public static void resetDataCounter() {
		nextDataCount = 0;
	}

	/**
	 * Records that an interrupt was requested. validate reads this only after the response has
	 * been streamed. A block marked interrupted then ends with ValidationException "Interrupted."
	 * instead of the ApiException that reports a missing interrupt.
	 */
	public void markInterrupted() {
		interruptCalled = true;		
	}
	
	/**
	 * Runs one recorded exchange in a fixed order: directives, URL, method, request headers,
	 * request body range, transfer-0 start, disconnect/timeout/reset, status, response headers,
	 * transfer-1 start, body validation and streaming, then the incomplete and interrupted
	 * outcomes. The order matters to the receiver; for example, a firedisconnect block fires its
	 * error before any status or header event.
	 */
	public void validate(HttpResponseWriter dataReceiver, String requestMethod, Object requestData) throws ApiException {
		interruptCalled = false;
		String encoding = host.getEncoding();
		
		String fileLinesText = fileContent;

		if (!StringUtil.startsWith(fileLinesText, "base64://", true)) {
			fileLinesText = StringUtil.readFile(fileContent, "utf-8");
		}
		else {
			fileLinesText = StringUtil.decodeBase64(fileLinesText.substring(9));
		}	
		
		// Inline data always splits on "\r\n". File data uses "\r\n" when present, otherwise "\n",
		// otherwise an empty separator, and in that last case directive parsing is skipped and
		// config keeps its defaults.
		String lineSeparator = "\r\n";
		if (!host.isInlineData())
		{
			if (fileLinesText.contains("\r\n"))
			{
				lineSeparator = "\r\n";
			}
			else if (fileLinesText.contains("\n"))
			{
				lineSeparator = "\n";
			}
			else
			{
				lineSeparator = "";
			}
		}
		
		OfflineTestState config = new OfflineTestState();
		// Every range field in config indexes this array by 1-based position; the loops below
		// start at start - 1.
		config.lines = StringUtil.splitLines(fileLinesText, false, lineSeparator, false);
		
		try {
			//Extract validation settings
			if (lineSeparator.length() > 0)
			{
				// nextRequestBlock also sets workingLine, which parseDirectives needs to turn the
				// relative ranges into absolute positions.
				parseDirectives(config, nextRequestBlock(config.lines));
			}
			
			String outgoingPostData = "";
			String incomingPostData = "";
			
			// Stays null unless the block names a streamresponse file and has no response lines.
			FileInputStream incomingFileData = null;
			
			//Compare file's request url
			if (!StringUtil.isEmpty(config.validateUrl)) {
				validateUrl(config);
			}
			
			//Compare file's request method
			String sMethod = config.getHttpMethod();
			// Only checked when validatehttpmethod was given; the comparison ignores case.
			if(!StringUtil.isEmpty(sMethod))
				if(!sMethod.equalsIgnoreCase(requestMethod))
					throw new ValidationException("The submitted method does not match the expected method. Submitted " + requestMethod  + ". Expected " + sMethod + ".\r\nLines: " + config.requestLinesStart + "-" + config.responseLinesStart);
			
			//Compare request headers
			if (config.hasRequestHeaders()) {
				validateRequestHeaders(config, dataReceiver);
			}
			
			//Read the expected request lines
			if (config.hasRequestLines()) {
				// The expected request body; it is compared against requestData further down.
				outgoingPostData = outgoingPostData + buildRequestText(config);
			}
			
			
			// A statuscode directive gates all start-transfer and status events; a block without
			// one still gets the end-transfer events from streamData.
			if (!StringUtil.isEmpty(config.statusCode)) {
				dataReceiver.fireStartTransfer(0);
			}
			
			//Handle firing of disconnect errors
			if (config.fireDisconnect || config.fireTimeout) {
				dataReceiver.fireError(1, errorMessage);
				throw new ValidationException(errorMessage);
			}
			
			if (config.resetConnection) {
		    	throw new ValidationException("Cannot conclude ssl handshake. Cause: Connection reset.");
			}
			
			//Report the status line
			if (!StringUtil.isEmpty(config.statusCode)) {
				// The status code falls back to 200 when it is not numeric; the version is fixed
				// at "1.1" and the reason text is empty.
				dataReceiver.fireStatus("1.1", StringUtil.toInt(config.statusCode, 200), "");
			}

			//Send headers
           	if (config.hasResponseHeaders()) {
				// Must run before the response body is streamed, so receivers see headers and
				// cookies first.
				sendResponseHeaders(config, dataReceiver);
			}

           	if (!StringUtil.isEmpty(config.statusCode)) {
				dataReceiver.fireStartTransfer(1);
			}
			
           	//Build response text
			if (config.hasResponseLines()) {
				// Response lines take precedence over streamresponse; when both are given, the
				// file is never opened.
				incomingPostData = incomingPostData + buildResponseText(config);
			}
			else if (!StringUtil.isEmpty(config.streamResponseFile)) {
				try {
					// Once opened, the file is closed either by streamData's finally block or, if
					// a failure comes first, by the catch below.
					incomingFileData = new FileInputStream(config.streamResponseFile);
				}
				catch (Exception ex) {
					throw new ApiException("HttpOfflineTestReader", "Could not access " + config.streamResponseFile + ": " + StringUtil.getErrorMessage(ex), ex);
				}
			}

			try {
				
				//Compare post data				
				if (!StringUtil.isEmpty(outgoingPostData)) {

					// Validation runs before the request bytes are streamed, so a mismatch
					// produces no transfer-0 events.
					validatePostData(outgoingPostData, requestData, config);
						
					// Request data goes out as transfer 0 with no output stream, so it is always
					// reported through transfer events.
					streamBytes(dataReceiver, 
									config.encodeRequest ? StringUtil.decodeBase64Bytes(outgoingPostData) : StringUtil.getBytes(outgoingPostData, encoding), 
									null, 
									0,
									host.getBufferSize());
				}

				// Even with no response lines, an empty byte array is streamed. The read then
				// returns -1 at once, so fireEndTransfer(1) still fires.
				if (incomingFileData == null) {

					streamBytes(dataReceiver, 
									config.encodeResponse ? StringUtil.decodeBase64Bytes(incomingPostData) :  StringUtil.getBytes(incomingPostData, encoding), 
									host.getOutputStream(), 
									1,
									host.getBufferSize());
				}
				else {
					// The response file is copied chunk by chunk, not loaded into memory first.
					streamData(dataReceiver, 
							   incomingFileData, 
							   host.getOutputStream(), 
							   1,
							   host.getBufferSize());
				}
								
			}
			catch(Exception ex) {
				// validatePostData can fail before streamData takes ownership of the file, so the
				// file is closed here. Every failure in this block, validation mismatches
				// included, leaves as an ApiException with the original as its cause.
				if (incomingFileData != null)
					try { incomingFileData.close(); } catch (IOException e) {}
				throw new ApiException("HttpOfflineTestReader",  StringUtil.getErrorMessage(ex), ex);
			}
			
			// Checked only after the whole body has been delivered, so the receiver already holds
			// all the data when the exception arrives. When a block has both incompleteresponse
			// and interrupted, incompleteresponse wins.
			if (config.incompleteResponse) {
				throw new IncompleteResponseException("Http response data is incomplete.");
			}
			else if (config.interrupted) {
				if (interruptCalled)
					throw new ValidationException("Interrupted.");
				else
					throw new ApiException("HttpOfflineTestReader", "Expected the connection to be interrupted, but interrupt() was not called");
			}
		}
		catch(IncompleteResponseException expt){
			throw expt;
		} catch (ApiException expt) {
			resetDataCounter();
			throw expt;
		}
	}
	
	private String[] nextRequestBlock(String[] lines) throws ApiException {
		
		//Skip ahead over nextdata blocks until the current block is reached
		int i, nextCount = 0;
		String configSettings[];
		workingLine = 0;
		while(true) {
			if(workingLine >= lines.length)
				throw new ValidationException("The working line: " + workingLine + " is greater than file lines.");
			String line = lines[workingLine];
			
			// Fields are split on "|", so a literal pipe inside a value must be written as %7C.
			configSettings = StringUtil.tokenize(line, "|");
			
			for(i = 0; i < configSettings.length; i++) {
				//Unescape characters
				configSettings[i] = StringUtil.replace(configSettings[i], "%7C", "|");
				// Removes a space before "=", so "statuscode =200" still matches the prefix checks
				// in parseDirectives.
				configSettings[i] = StringUtil.replace(configSettings[i], " =", "=");
			}
			
			//Stop once the nextdata count matches, otherwise keep looking
			if(nextDataCount <= 0 || nextCount == nextDataCount || !lines[workingLine].toLowerCase().contains("nextdata="))
				break;
			
			for(String setting : configSettings) {
				if(setting.toLowerCase().startsWith("nextdata=")){
					// The offset is relative to the current line; an offset that runs past the end
					// fails on the next pass with the working-line error.
					workingLine += StringUtil.parseInt(setting.substring(9));
					nextCount++;
					break;
				}
			}
		}
		// The count only grows when the chosen line itself carries nextdata, meaning another block
		// follows.
		if(nextCount == nextDataCount && lines[workingLine].toLowerCase().contains("nextdata=")) {
			nextDataCount++;
		} else 
			resetDataCounter();
		
		return configSettings;
	}

	/**
	 * Matches each trimmed setting case-insensitively, either by prefix or by exact name; unknown
	 * settings, nextdata among them, are ignored. Range values "start,end" count from the line
	 * after the directive. Example: with workingLine 4, "requestlines=1,3" becomes 6 and 8, and
	 * the loops then read indexes 5 to 7, the three lines right after the directive. A value of
	 * -1, or one whose shifted sum is not positive, is left unchanged.
	 */
	private void parseDirectives(OfflineTestState tests, String[] configSettings) throws ApiException {
		for(String test : configSettings)
		{
			test = test.trim();
			String settingLower = test.toLowerCase();
		
			if (settingLower.startsWith("requestheaders=")) {
				String requestHeaderSetting = test.substring(15);
				// The comma must follow at least one character; a range without one leaves both
				// fields unchanged.
				if (requestHeaderSetting.indexOf(",") > 0)
				{
					tests.requestHeadersStart = StringUtil.parseInt(requestHeaderSetting.substring(0, requestHeaderSetting.indexOf(",")).trim());
					if(tests.requestHeadersStart != -1 && tests.requestHeadersStart + workingLine + 1 > 0)
						tests.requestHeadersStart += workingLine + 1;
					
					tests.requestHeadersEnd = StringUtil.parseInt(requestHeaderSetting.substring(requestHeaderSetting.indexOf(",") + 1).trim());
					if(tests.requestHeadersEnd != -1 && tests.requestHeadersEnd + workingLine + 1 > 0)
						tests.requestHeadersEnd += workingLine + 1;
				}
			}
			else if (settingLower.startsWith("requestlines=")) {
				String requestLineSetting = test.substring(13);
				if (requestLineSetting.indexOf(",") > 0)
				{
					tests.requestLinesStart = StringUtil.parseInt(requestLineSetting.substring(0, requestLineSetting.indexOf(",")).trim());
					if(tests.requestLinesStart != -1 && tests.requestLinesStart + workingLine + 1 > 0)
						tests.requestLinesStart += workingLine + 1;
					
					tests.requestLinesEnd = StringUtil.parseInt(requestLineSetting.substring(requestLineSetting.indexOf(",") + 1).trim());
					if(tests.requestLinesEnd != -1 && tests.requestLinesEnd + workingLine + 1 > 0)
						tests.requestLinesEnd += workingLine + 1;
				}
			}
			else if (settingLower.startsWith("responselines=")) {
				String responseLineSetting = test.substring(14);
				if (responseLineSetting.indexOf(",") > 0)
				{
					tests.responseLinesStart = StringUtil.parseInt(responseLineSetting.substring(0, responseLineSetting.indexOf(",")).trim());
					if(tests.responseLinesStart != -1 && tests.responseLinesStart + workingLine + 1 > 0)
						tests.responseLinesStart += workingLine + 1;
					
					tests.responseLinesEnd = StringUtil.parseInt(responseLineSetting.substring(responseLineSetting.indexOf(",") + 1).trim());
					if(tests.responseLinesEnd != -1 && tests.responseLinesEnd + workingLine + 1 > 0)
						tests.responseLinesEnd += workingLine + 1;
				}
			}
			else if (settingLower.startsWith("responseheaders=")) {
				String responseHeaderSetting = test.substring(16);
				if (responseHeaderSetting.indexOf(",") > 0)
				{
					tests.responseHeadersStart = StringUtil.parseInt(responseHeaderSetting.substring(0, responseHeaderSetting.indexOf(",")).trim());
					if(tests.responseHeadersStart != -1 && tests.responseHeadersStart + workingLine + 1 > 0)
						tests.responseHeadersStart += workingLine + 1;
					
					tests.responseHeadersEnd = StringUtil.parseInt(responseHeaderSetting.substring(responseHeaderSetting.indexOf(",") + 1).trim());
					if(tests.responseHeadersEnd != -1 && tests.responseHeadersEnd + workingLine + 1 > 0)
						tests.responseHeadersEnd += workingLine + 1;
				}
			}
			else if (settingLower.startsWith("validaterequest="))
			{
				// Kept in its original case; validatePostData lowercases it to choose the
				// comparison type.
				tests.validateRequest = test.substring(16).trim();
			}
			else
			{
				if (settingLower.equals("caseinsensitive"))
				{
					tests.caseSensitive = false;
				}
				else
				{
					if (settingLower.equals("ignoreorder"))
					{
						tests.ignoreOrder = true;
					}
					else
					{
						if (settingLower.equals("validaterequestheaders"))
						{
							tests.validateRequestHeaders = true;
						}
						else
						{
							if (settingLower.equals("encoderequest"))
							{
								tests.encodeRequest = true;
							}
							else
							{
								if (settingLower.equals("encoderesponse"))
								{
									tests.encodeResponse = true;
								}
								else
								{
									if (settingLower.startsWith("statuscode="))
									{
										tests.statusCode = test.substring(11).trim();
									}
									else
									{
										if (settingLower.startsWith("validateurl="))
										{
											tests.validateUrl = test.substring(12).trim();
										}
										else
										{
											if (settingLower.startsWith("validatehttpmethod="))
											{
												tests.setHttpMethod(test.substring(19).trim());
											}
											else
											{
												if (settingLower.equals("firedisconnect"))
												{
													tests.fireDisconnect = true;
													// If a block lists both firedisconnect and
													// firetimeout, the one later on the line sets the
													// message.
													errorMessage = "Disconnect error";
												}
												else
												{
													if (settingLower.equals("firetimeout"))
													{
														tests.fireTimeout = true;
														// errorMessage belongs to the reader, so each
														// block that fires sets it.
														errorMessage = "Timeout";
													}
													else
													{
														if (settingLower.equals("normalizenewlines"))
														{
															tests.normalizeNewlines = true;
														}
														else
														{
															// Either spelling sets resetConnection.
															if (settingLower.equals("resetconnection") || settingLower.equals("ressetconnection"))
															{
																tests.resetConnection = true;
															}
															else
															{
																if (settingLower.equals("interrupted"))
																{
																	tests.interrupted = true;
																}
																else
																{
																	if (settingLower.equals("incompleteresponse"))
																	{
																		tests.incompleteResponse = true;
																	}
																	else
																	{
																		if (settingLower.startsWith("skipheaders="))
																		{
																			// Taken from the lowercased text;
																			// validateRequestHeaders compares these entries with
																			// lowercased header names.
																			tests.skipHeaders = StringUtil.tokenize(settingLower.substring(12), ",");
																		}
																		else
																		{
																			if (settingLower.startsWith("skipurlparameters="))
																			{
																				// Entries are separated by "+" and match URL
																				// parameters by prefix through isSkippedElement.
																				tests.skipUrlParameters = StringUtil.tokenize(settingLower.substring(18), "+");
																			}
																			else
																			{
																				if (settingLower.startsWith("skiprequestelements=")) {
																					tests.skipRequestElements = StringUtil.tokenize(settingLower.substring(20), "+");
																				}
																				else
																				{
																					if (settingLower.startsWith("streamresponse="))
																					{
																						// The path keeps its original case and is resolved
																						// against the directory of the test file value.
																						tests.streamResponseFile = StringUtil.combinePath(StringUtil.getDirectory(fileContent), test.substring(15));
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Compares the block's validateurl value with the URL the host actually requested.
	 */
	private void validateUrl(OfflineTestState config) throws ApiException {
		validateUrlAndParams(config, config.validateUrl, host.getRequestUrl());
	}
	
	/**
	 * Splits both URLs at the first '?'. Query parts are split on "&", empty and skipped
	 * parameters are dropped, and the rest are normalized. The normalized base URLs must then
	 * match, along with the parameter counts, and every file parameter must appear among the
	 * submitted ones. Order does not matter, so "x?b=2&a=1" matches "x?a=1&b=2". info may be null,
	 * in which case nothing is skipped and messages omit line numbers.
	 */
	public static void validateUrlAndParams(Object info, String fileUrl, String providedUrl) throws ApiException {
		OfflineTestState config = (OfflineTestState)info;
		Vector fileParams = new Vector();
		Vector userParams = new Vector();
		
		String fileBaseUrl = fileUrl;
		String userBaseUrl = providedUrl;
		
		// A '?' at index 0 is not treated as the start of a query.
		if (fileUrl.indexOf('?') > 0 && fileUrl.length() > fileUrl.indexOf('?'))
		{
			
			fileParams = StringUtil.toVector(
					StringUtil.tokenize(fileUrl.substring(fileUrl.indexOf('?') + 1), 
							"&"));
			
			//Remove empty and skipped elements
			
			for (int i = 0; i < fileParams.size(); i++)
			{
				if(StringUtil.isEmpty((String)fileParams.get(i)) || (config != null && isSkippedElement(config.skipUrlParameters, (String)fileParams.get(i)))) {
					fileParams.remove(i);
					// After a removal, stepping i back keeps the loop on the element that shifted
					// into position i.
					i--;
				}
				else {
					fileParams.set(i, StringUtil.normalizeUrl((String)fileParams.get(i)));
				}					
			}
							
			fileBaseUrl = fileUrl.substring(0, fileUrl.indexOf('?'));
		}
		
		if (providedUrl.indexOf('?') > 0 && providedUrl.length() > providedUrl.indexOf('?')) {
			
			userParams = StringUtil.toVector(
					StringUtil.tokenize(providedUrl.substring(providedUrl.indexOf('?') + 1), "&"));

			//Remove empty and skipped elements
			
			for (int i = 0; i < userParams.size(); i++)
			{
				if (StringUtil.isEmpty((String)userParams.get(i)) || (config != null && isSkippedElement(config.skipUrlParameters, (String)userParams.get(i)))) {
					userParams.remove(i);
					i--;
				}
				else {
					userParams.set(i, StringUtil.normalizeUrl((String)userParams.get(i)));
				}
					
			}
					
			userBaseUrl = providedUrl.substring(0, providedUrl.indexOf('?'));
		}
		
		if (!StringUtil.normalizeUrl(userBaseUrl).equals(StringUtil.normalizeUrl(fileBaseUrl))) {
			throw new ValidationException("The submitted url does not match the expected url.\r\nSubmitted " + providedUrl + ".\r\nExpected " + fileUrl + (config != null ? ".\r\nLines: " + config.requestLinesStart + "-" + config.responseLinesStart : ""));
		}
		
		// Counts are compared after the skipped parameters are removed from both sides.
		if (fileParams.size() != userParams.size()) {
			throw new ValidationException("The number of submitted parameters does not match the expected parameters.\r\nSubmitted " + providedUrl + (config != null ? ".\r\nExpected " + fileUrl + ".\r\nLines: " + config.requestLinesStart + "-" + config.responseLinesStart : "")); 
		}
	
		//compare each parameter					

		StringBuilder missingParams = new StringBuilder();
		String param;
		
		for (Iterator it = fileParams.iterator(); it.hasNext(); ) {
			param = (String)it.next();
			// Vector.contains uses equals, so each parameter must match its normalized text
			// exactly.
			if (!userParams.contains(param)) {
				missingParams.append(missingParams.length() > 0 ? "&" : "").append(param);
			}
		}
						
		if (missingParams.length() > 0) {				
			throw new ValidationException("The submitted parameters do not match the expected parameters.\r\nMissing parameters include " + missingParams.toString() + (config != null ? ".\r\nLines: " + config.requestLinesStart + "-" + config.responseLinesStart : ""));
		}
	}
	
	/**
	 * Prefix match against whole "name=value" strings or element names, so an entry "page" would
	 * also skip "pagesize=10".
	 */
	private static boolean isSkippedElement(String arr[], String element){
		boolean bReturn = false;
		for (int i = 0; i < arr.length; i++)	{
			if(StringUtil.startsWith(element, arr[i], true)) {
				bReturn = true;
				break;
			}
		}
		return bReturn;
	}
	
	/**
	 * Checks the recorded request headers against the host's header table. Host, User-Agent,
	 * Content-Length, and Accept-Encoding when its file value is "gzip, deflate", are counted
	 * without any comparison. Other headers must exist in the host table with an equal value. The
	 * count must reach end - start, one less than the number of lines in the range. Example:
	 * ranges 2..5 cover four lines and need three counted headers.
	 */
	private void validateRequestHeaders(OfflineTestState config, HttpResponseWriter dataReceiver) throws ApiException {
		
		// The range must start at position 1 or later, end at or after its start, and end within
		// the file.
		if(config.requestHeadersEnd <= config.requestHeadersStart - 1 || config.requestHeadersStart - 1 <= -1 || config.requestHeadersEnd > config.lines.length)
			throw new ValidationException("There is a problem with the test. Please make sure the RequestHeaders are set properly.");
		
		Hashtable h = host.getRequestHeaders();
		int iNumFixedHeaders = 0;
		
		int requiredHeaders = config.requestHeadersEnd - config.requestHeadersStart;
			
		for (int i = config.requestHeadersStart - 1; i < config.requestHeadersEnd; i++)
		{
			// requiredHeaders only reaches zero through skipheaders decrements, in which case the
			// rest of the range is left unchecked.
			if(requiredHeaders == 0)
				break;//Breaks gracefully, unless specified requestheaders where not found
			String requestLine = config.lines[i];
			// Lines starting with ':' are passed over without being counted.
			if (requestLine.startsWith(":")) {
				continue;
			}

			int nameValueSeparationPoint = requestLine.indexOf(':');
			// A line without ':' is accepted only if it contains "HTTP", which lets a request line
			// sit inside the range.
			if (nameValueSeparationPoint < 0 && !requestLine.contains("HTTP")) {
				throw new ValidationException("The request header (" + requestLine + ") is not valid.");
			}
			else if (nameValueSeparationPoint < 0) {
				//Status line, nothing to compare
				continue;
			}
			
			String name = requestLine.substring(0, requestLine.indexOf(":"));
			String value = requestLine.substring(requestLine.indexOf(":") + 1).trim();
			// Each header is reported to the receiver before its check, so earlier headers are
			// already delivered when a later one fails.
			dataReceiver.fireHeader("HttpOfflineTestRequestHeaders:" + name.toLowerCase(), value);
			
			//Skip headers listed in skipheaders and don't count them
			if (StringUtil.contains(config.skipHeaders, name.toLowerCase())){
				requiredHeaders--;
				continue;
			}
			
			//Host, User-Agent and Content-Length headers are counted without checking their value
			if (StringUtil.equalsIgnoreCase(name, "Host")) {
				iNumFixedHeaders  += 1;
			}
			else if (StringUtil.equalsIgnoreCase(name, "User-Agent")) {
				iNumFixedHeaders  += 1;
			}
			else if (StringUtil.equalsIgnoreCase(name, "Content-Length")) {
				iNumFixedHeaders  += 1;
			}
			else if (StringUtil.equalsIgnoreCase(name, "Accept-Encoding") && StringUtil.equalsIgnoreCase(value, "gzip, deflate")) {
				iNumFixedHeaders  += 1;
			}
			else {
				//Check if the header name exists, and the value matches.
				if (h.containsKey(name) != true) {
					continue;
				}
				String hvalue = (String)h.get(name);
				
				// Only the exact name "Authorization" with an OAuth value gets this treatment, so
				// per-request timestamp, nonce and signature values do not cause a mismatch.
				if (name.equals("Authorization") && value.contains("OAuth"))
				{	
					// Handle OAuth authorization headers. Need to convert the timestamp, nonce and signature to
					// Constants here.
					value = normalizeOAuth(value);
					hvalue = normalizeOAuth(hvalue);
				}
				else
				{
					// A file value equal, ignoring case, to the host's Authorization header is
					// counted without the exact comparison below.
					if (StringUtil.equalsIgnoreCase((String)h.get("Authorization"), value)) {
						iNumFixedHeaders  += 1;
						continue;
					}
				}
				
				// The comparison is case-sensitive whatever the caseinsensitive directive says.
				if (!hvalue.equals(value)) {
					throw new ValidationException("The request header (" + name + ") value does not match: \r\nExpected: " + value + "\r\nActual: " + hvalue);
				}
				
				iNumFixedHeaders  += 1;
			}
		}
		
		//Make sure we found the required headers
		if (iNumFixedHeaders  < requiredHeaders) {
			throw new ValidationException("There is a problem with the test. Please make sure all the RequestHeaders are set properly.");
		}
	}
	
	/**
	 * Joins the request range. File input gets "\r\n" after every line, the last included, while
	 * inline data is concatenated as is. Lines "a" and "b" give "a\r\nb\r\n" from a file and "ab"
	 * inline.
	 */
	private String buildRequestText(OfflineTestState config) throws ApiException {
		StringBuilder requestLines = new StringBuilder();
		
		if(config.requestLinesEnd <= config.requestLinesStart - 1 || config.requestLinesStart - 1 <= -1 || config.requestLinesEnd > config.lines.length) {
			throw new ValidationException("There is a problem with the test. Please make sure the RequestLines are set properly.");
		}
		for (int i = config.requestLinesStart - 1; i < config.requestLinesEnd; i++) {
			requestLines.append(config.lines[i]);					
			if (!host.isInlineData()) {
				//If the input is a file, we will terminate each line with \r\n
				requestLines.append("\r\n");
			}
		}
		
		return requestLines.toString();
	}

	/**
	 * Reports each line in the response-header range to the receiver. Names and values split on ":
	 * " until a line starting with ':' switches the separator to ":" for the remaining lines;
	 * after the switch, "Name: v" yields the value " v". A Set-Cookie value splits at its first
	 * '=', so "sid=abc; Path=/" adds cookie "sid" with the value "abc; Path=/", and the header is
	 * still fired.
	 */
	private void sendResponseHeaders(OfflineTestState config, HttpResponseWriter dataReceiver) throws ApiException {
		String separator = ": ";
		
		if(config.responseHeadersEnd <= config.responseHeadersStart - 1 || config.responseHeadersStart - 1 <= -1 || config.responseHeadersEnd > config.lines.length) {
			throw new ValidationException("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
		}
		for (int i = config.responseHeadersStart - 1; i < config.responseHeadersEnd; i++)
		{
			String headerLine = config.lines[i];
			
			if (headerLine.startsWith(":"))
			{
				//A line starting with ':' switches the separator to ':'
				separator = ":";
				continue;
			}
			
			try {
				
				// A line without the separator, or a Set-Cookie value without '=', makes substring
				// throw, which the catch turns into the ValidationException.
				int separatorIndex = headerLine.indexOf(separator);
				String name = headerLine.substring(0, separatorIndex);
				String value = headerLine.substring(separatorIndex + separator.length());
				
				if (StringUtil.equalsIgnoreCase(name, "Set-Cookie"))
				{
					int cookieNameVal = value.indexOf("=");
					dataReceiver.addCookie(value.substring(0, cookieNameVal), value.substring(cookieNameVal+1), null, null, null, false);
				}
			
				dataReceiver.fireHeader("HttpOfflineTestResponseHeaders:" + name.toLowerCase(), value);
			}
			catch(Exception ex)
			{
				 //Malformed header lines end up here
				throw new ValidationException("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");	
			}
		}		
		
	}

	/**
	 * Uses the same range rules and line endings as buildRequestText.
	 */
	private String buildResponseText(OfflineTestState config) throws ApiException {
		StringBuilder responseText = new StringBuilder();
		
		if(config.responseLinesEnd <= config.responseLinesStart - 1 || config.responseLinesStart - 1 <= -1 || config.responseLinesEnd > config.lines.length) {
			throw new ValidationException("There is a problem with the test. Please make sure the ResponseLines are set properly.");
		}
		for (int i = config.responseLinesStart - 1; i < config.responseLinesEnd; i++) {
			if (host.isInlineData())
			{
				responseText.append(config.lines[i]);
			}
			else
			{
				//If the input is a file, we will terminate each line with \r\n
				responseText.append(config.lines[i]);
				responseText.append("\r\n");
			}
		}
			
		return responseText.toString();
	}

	/**
	 * Compares the recorded body with the submitted data, which may be a String or a byte[], using
	 * the comparison named by validaterequest (url, xml, json, ndjson/ldjson/jsonlines/jsonl, or
	 * text). Any other name throws. A null submission fails at once because a body was expected.
	 */
	private void validatePostData(String filePostData, Object userRequestData, OfflineTestState config) throws ApiException {
		
		if (userRequestData == null) {
			throw new ValidationException("Component failed to submit postdata when postdata was expected.");
		}
		
		byte[] binaryRequestData = null;
		if (userRequestData instanceof byte[]) {
			binaryRequestData = (byte[])userRequestData;
		}
		
		String userPostData = null;
		if (userRequestData instanceof String) {
			userPostData = (String)userRequestData;
		}
		else {
			userPostData = StringUtil.bytesToString(binaryRequestData);
		}
		
		String validateRequest = config.validateRequest.toLowerCase();
		
		if (validateRequest.equals("url")) {
			// Both bodies are prefixed with the same dummy base so validateUrlAndParams compares
			// them only as query strings, with skipurlparameters applied. encodeRequest decodes
			// the file text first.
			validateUrlAndParams(config, "URL?" + (config.encodeRequest ? StringUtil.decodeBase64(filePostData).trim() : filePostData.trim()), "URL?" + userPostData.trim());
		}
		else if (validateRequest.equals("xml")) {
			XmlNavigator userPostedXml = new XmlNavigator();
			XmlNavigator filePostedXml = new XmlNavigator();	
		
			userPostedXml.config("ResolveXPathOnSet=false");
			filePostedXml.config("ResolveXPathOnSet=false");
			
			userPostedXml.parse(userPostData);
			filePostedXml.parse(filePostData);
		
			// Both navigators start at the first top-level element; the recursive check moves
			// their XPath from there.
			userPostedXml.setXPath("/[1]");
			filePostedXml.setXPath("/[1]");
			
			try {
				validateXmlElement(userPostedXml, filePostedXml, config.caseSensitive, config.ignoreOrder, config.skipRequestElements);
			} 
			catch(ApiException e) {
				// The added positions are absolute: the request-lines start and the response-lines
				// start.
				throw new ApiException("", e.getMessage() + " Lines: " + config.requestLinesStart + "-" + config.responseLinesStart + ".");
			}
		}
		else if (validateRequest.equals("json")) {
			JsonNavigator userPostedJson = new JsonNavigator();
			JsonNavigator filePostedJson = new JsonNavigator();	
		
			userPostedJson.parse(userPostData);
			filePostedJson.parse(filePostData);

			userPostedJson.setXPath("/");
			filePostedJson.setXPath("/");
			
			try {
				validateJsonElement(userPostedJson, filePostedJson, config.caseSensitive, config.ignoreOrder, config.skipRequestElements);
			} 
			catch (ApiException e) {
				throw new ApiException("", e.getMessage() + " Lines: " + config.requestLinesStart + "-" + config.responseLinesStart + ".");
			}
		}
		else if (validateRequest.equals("ndjson") || validateRequest.equals("ldjson") || validateRequest.equals("jsonlines") ||
			validateRequest.equals("jsonl")) {
			// Each line is parsed and compared as its own JSON document, and the reported index is
			// zero-based.
			String[] userLines = StringUtil.split(userPostData, true, "\n");
			String[] fileLines = StringUtil.split(filePostData, true, "\n");
			
			if (userLines.length != fileLines.length) {
				throw new ValidationException("Unable to validate " + config.validateRequest + " request.  The number of submitted lines does not match the number of lines in the file.");
			}
			
			for (int i = 0; i < userLines.length; i++) {
				
				JsonNavigator userPostedJson = new JsonNavigator();
				JsonNavigator filePostedJson = new JsonNavigator();	
			
				userPostedJson.parse(userLines[i]);
				filePostedJson.parse(fileLines[i]);

				userPostedJson.setXPath("/");
				filePostedJson.setXPath("/");
				
				try {
					validateJsonElement(userPostedJson, filePostedJson, config.caseSensitive, config.ignoreOrder, config.skipRequestElements);
				} 
				catch (ApiException e) {
					throw new ApiException("", e.getMessage() + " Lines: " + config.requestLinesStart + "-" + config.responseLinesStart + "; Index: " + i + ".");
				}
			}
		}
		else if (validateRequest.equals("text")) {
			// Compare as text. Encoded requests are compared in base64 form, otherwise
			// binary data is decoded with the host's encoding.
			if(config.encodeRequest) {
				if (binaryRequestData != null) {
					userPostData = StringUtil.encodeBase64(binaryRequestData);
				}
				else {
					userPostData = StringUtil.encodeBase64Text(userPostData.trim());
				}
			}
			else {
				String text = StringUtil.decodeString(binaryRequestData, host.getEncoding());
				// When decoding the bytes yields nothing, the trimmed submitted string is used
				// instead.
				userPostData = StringUtil.isEmpty(text) ? userPostData.trim() : text;
			}
			
			String fileText = filePostData;
			// File text from buildRequestText ends with "\r\n"; trimming removes it so it does not
			// fail the comparison.
			if (!host.isInlineData()) {
				fileText = fileText.trim();
			}
			
			// Only the submitted text is trimmed again after normalization; file text is already
			// trimmed for file input.
			if (config.normalizeNewlines) {
				userPostData = userPostData.replace("\r\n", "\n");
				fileText = fileText.replace("\r\n", "\n");
				userPostData = userPostData.trim();
			}

			boolean validated = config.caseSensitive ? fileText.equals(userPostData) : StringUtil.equalsIgnoreCase(fileText, userPostData);
			
			if (!validated) {
				throw new ValidationException("The submitted request text does not match the expected request text.\r\nSubmitted: " + userPostData + ".\r\nExpected: " + filePostData.trim());
			}
		}
		else {
			throw new ValidationException("Unable to validate a request of type " + config.validateRequest + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported."); 
		}
	}
	
	/**
	 * Recursively compares one element and its subtree, with both navigators positioned at
	 * matching nodes. Names and prefixes follow the case flag. Attributes are found by name and
	 * prefix ignoring case, then checked for case when the flag is set, and their values must
	 * always match exactly. A file value of "*" accepts any submitted value. Each child step saves
	 * and restores both XPaths, so the caller's position is unchanged on return.
	 */
	private void validateXmlElement(XmlNavigator userPostedXml, XmlNavigator filePostedXml, boolean validateOnCase, boolean ignoreElementOrder, String[] sSkippedValues) throws ApiException {
		//Check the element name
		if ((!validateOnCase && (!filePostedXml.getName().toLowerCase().equals(userPostedXml.getName().toLowerCase()))) ||
			(validateOnCase && (!filePostedXml.getName().equals(userPostedXml.getName())))) {
			throw new ValidationException("Element names do not match. Expected " + filePostedXml.getName() + " but found " + userPostedXml.getName());
		}
		
		//Check the prefix
		if ((!validateOnCase && (!filePostedXml.getPrefix().toLowerCase().equals(userPostedXml.getPrefix().toLowerCase()))) ||
			(validateOnCase && (!filePostedXml.getPrefix().equals(userPostedXml.getPrefix())))) {
			throw new ValidationException("Prefixes do not match. For element " + filePostedXml.getName() + " expected prefix " + filePostedXml.getPrefix() + " but found " + userPostedXml.getPrefix());
		}
		
		//Check the number of children
		if (filePostedXml.getChildCount() != userPostedXml.getChildCount()) {
			throw new ValidationException("Children count does not match for element " + filePostedXml.getName() + ".");
		}

		//Check the number of attributes
		if (filePostedXml.getAttrCount() != userPostedXml.getAttrCount()) {
			throw new ValidationException("Attribute count does not match for element " + filePostedXml.getName() + ".");
		}

		//Check attributes
		for (int i = 0; i < filePostedXml.getAttrCount(); i++) {
			String name = filePostedXml.getAttrName(i);
			String namespaceValue = filePostedXml.getAttrPrefix(i);
			String value = filePostedXml.getAttrValue(i);
			
			String userPostedName = null;
			String userPostedNamespaceValue = null;
			String userPostedValue = null;
			
			for (int j = 0; j < userPostedXml.getAttrCount(); j++) {
				//Ignore case for attribute equality
				if (StringUtil.equalsIgnoreCase(name, userPostedXml.getAttrName(j)) && StringUtil.equalsIgnoreCase(namespaceValue, userPostedXml.getAttrPrefix(j))) {
					userPostedName = userPostedXml.getAttrName(j);
					userPostedNamespaceValue = userPostedXml.getAttrPrefix(j);
					userPostedValue = userPostedXml.getAttrValue(j);
					break;
				}
			}
			
			if (userPostedName == null) {
				throw new ValidationException("Provider missing attribute [" + name + "] for element [" + filePostedXml.getName() + "]");
			}
			
			//Enforce equality
			if (validateOnCase && (!name.equals(userPostedName))) {
				throw new ValidationException("Attributes do not match for element " + filePostedXml.getName() + ". Expected attribute named " + filePostedXml.getAttrName(i) + " but instead found " + userPostedXml.getAttrName(i) + ".");
			}
			
			if ((validateOnCase && (!namespaceValue.equals(userPostedNamespaceValue))) || 
				(!validateOnCase && (!StringUtil.equalsIgnoreCase(namespaceValue, userPostedNamespaceValue)))) {
				throw new ValidationException("Attribute prefixes do not match for element " + filePostedXml.getName() + " attribute " + filePostedXml.getAttrName(i) + ". Expected prefix " + filePostedXml.getAttrPrefix(i) + " but instead found " + userPostedXml.getAttrPrefix(i) + ".");
			}
			
			if (!value.equals(userPostedValue)) {
				throw new ValidationException("Attribute values do not match for element " + filePostedXml.getName() + " attribute " + filePostedXml.getAttrName(i) + ". Expected value " + filePostedXml.getAttrValue(i) + " but instead found " + userPostedXml.getAttrValue(i) + ".");
			}			
		}
		
		//Check the element value.  The check is skipped for skipped elements and for the value "*"				
		if (!isSkippedElement(sSkippedValues, filePostedXml.getName()) && !filePostedXml.getValue().equals("*") && !filePostedXml.getValue().equals(userPostedXml.getValue()))
		{
			throw new ValidationException("Element values do not match. Expected element " + filePostedXml.getName() + " to have value " + filePostedXml.getValue() + ", but instead found " + userPostedXml.getValue() + ".");
		}
		
		int count = filePostedXml.getChildCount();
		for (int i = 0; i < count; i++)
		{
			//Handle children
			String filePostedPath = filePostedXml.getXPath();
			String userPostedPath = userPostedXml.getXPath();

			filePostedXml.setXPath(filePostedPath + "/[" + (i+1) + "]");
			
			// The submitted child count must be read before the cursor moves down to the child,
			// since getChildCount depends on the current position.
			int userCount = userPostedXml.getChildCount();
			userPostedXml.setXPath(userPostedPath + "/[" + (i+1) + "]");
				
			//When ignoring element order and the current element isn't in the right location,
			//look for the element among the submitted children.
			if (ignoreElementOrder && !StringUtil.equalsIgnoreCase(userPostedXml.getName(), filePostedXml.getName()))
			{
				boolean found = false;
							
				for (int k = 0; k < userCount; k++)
				{
					userPostedXml.setXPath(userPostedPath + "/[" + (k+1) + "]");
					if (StringUtil.equalsIgnoreCase(userPostedXml.getName(), filePostedXml.getName()))
					{
						//The element from the file was found in the location we're trying to validate
						found = true;
						break;
					}
				}

				if (!found)
				{
					throw new ValidationException("Element name not found in submitted xml. Expected " + filePostedXml.getName() + " but could not find it.");
				}	
			}

			//Validate this child and all of it's nested children
			validateXmlElement(userPostedXml, filePostedXml, validateOnCase, ignoreElementOrder, sSkippedValues);
					
			//Go back to the previous element
			filePostedXml.setXPath(filePostedPath);
			userPostedXml.setXPath(userPostedPath);
		}		
	}
	
	/**
	 * The JSON counterpart of validateXmlElement: it compares name, child count and value, unless
	 * the name is skipped, then recurses. Unlike the XML check there is no "*" wildcard. Both
	 * navigators are moved to child paths built from the file navigator's path, and both are
	 * restored to it after each child.
	 */
	private void validateJsonElement(JsonNavigator userPostedJson, JsonNavigator filePostedJson, boolean validateOnCase, boolean ignoreElementOrder, String[] sSkipElements) throws ApiException {
		//Check the element name
		if ((!validateOnCase && (!filePostedJson.getName().toLowerCase().equals(userPostedJson.getName().toLowerCase()))) ||
			(validateOnCase && (!filePostedJson.getName().equals(userPostedJson.getName())))) {
			throw new ValidationException("Element names do not match. Expected " + filePostedJson.getName() + " but found " + userPostedJson.getName());
		}
		
		//Check the number of children
		if (filePostedJson.getChildCount() != userPostedJson.getChildCount()) {
			throw new ValidationException("Children count does not match for element " + filePostedJson.getName() + ".");
		}

		//Check the element value.  The check is skipped for skipped elements
		if (!isSkippedElement(sSkipElements, filePostedJson.getName()) && !filePostedJson.getValue().equals(userPostedJson.getValue()))
		{
			throw new ValidationException("Element values do not match. Expected element " + filePostedJson.getName() + " to have value " + filePostedJson.getValue() + ", but instead found " + userPostedJson.getValue() + ".");
		}
		
		int count = filePostedJson.getChildCount();
		for (int i = 0; i < count; i++)
		{
			//Handle children
			String filePostedPath = filePostedJson.getXPath();

			filePostedJson.setXPath(filePostedPath + "/[" + (i+1) + "]");
			userPostedJson.setXPath(filePostedPath + "/[" + (i+1) + "]");
				
			//When ignoring element order and the current element isn't in the right location,
			//look for a submitted child with the same name. If both element names are blank,
			//the values are compared instead.
			if (ignoreElementOrder && 
				(!userPostedJson.getName().equalsIgnoreCase(filePostedJson.getName()) || 
				(userPostedJson.getName().equals("") && filePostedJson.getName().equals("") && !StringUtil.equalsIgnoreCase(userPostedJson.getValue(), filePostedJson.getValue()))))
			{
				boolean found = false;
				userPostedJson.setXPath(filePostedPath);		
				int userCount = userPostedJson.getChildCount();
				
				for (int k = 0; k < userCount; k++)
				{
					userPostedJson.setXPath(filePostedPath + "/[" + (k+1) + "]");
					if (userPostedJson.getName().equalsIgnoreCase(filePostedJson.getName()))
					{
						//The element from the file was found in the location we're trying to validate
						found = true;
						break;
					}
					userPostedJson.setXPath(filePostedPath);
				}

				if (found)
				{
					//Values must be equivalent
					if (!isSkippedElement(sSkipElements, filePostedJson.getName()) && !StringUtil.equalsIgnoreCase(userPostedJson.getValue(), filePostedJson.getValue()))
						throw new ValidationException("Element values do not match. Expected element " + filePostedJson.getName() + " to have value " + filePostedJson.getValue() + ", but instead found " + userPostedJson.getValue() + ".");
				}
			}

			//Validate this child and all of it's nested children
			validateJsonElement(userPostedJson, filePostedJson, validateOnCase, ignoreElementOrder, sSkipElements);
					
			//Go back to the previous element
			filePostedJson.setXPath(filePostedPath);
			userPostedJson.setXPath(filePostedPath);
		}		
	}
	
	/**
	 * Regex replacements turn the digit-only timestamp, and any quoted nonce or signature text,
	 * into fixed tokens. Example: oauth_nonce="a1b2" becomes oauth_nonce="NONCE", so two headers
	 * that differ only in these fields compare equal.
	 */
	private String normalizeOAuth( String value ) {

		// Normalize the time stamp and nonce.
		value = StringUtil.replaceAll(value, "oauth_timestamp=\"\\d*?\"", "oauth_timestamp=\"TIMESTAMP\"");
		value = StringUtil.replaceAll(value, "oauth_nonce=\".*?\"", "oauth_nonce=\"NONCE\"");

		// Replace the signature with a constant.
		value = StringUtil.replaceAll(value, "oauth_signature=\".*?\"", "oauth_signature=\"CONSTANT_SIGNATURE\"");

		return value;
	}

	/**
	 * A null array means no input stream, and streamData then only fires the end-transfer event.
	 */
	private void streamBytes(HttpResponseWriter responseWriter, byte[] buffer, OutputStream output, int direction, int bufferSize) throws Exception {

		InputStream requestData = buffer == null ? null : new ByteArrayInputStream(buffer);
		streamData(responseWriter, requestData, output, direction, bufferSize);
	}
	
			
	/**
	 * Copies the input in chunks of bufferSize. When there is an output stream, chunks are written
	 * to it and no transfer events fire; otherwise each chunk goes to fireTransfer. Example:
	 * 250000 bytes with the default size arrive as 102400, 102400 and 45200. Both streams are
	 * closed in finally, the host's output stream included, after the end-transfer event.
	 */
	private void streamData(HttpResponseWriter responseWriter, InputStream requestData, OutputStream output, int direction, int bufferSize) throws Exception {
		int bytesRead = 0;
		try {	
					
			if (requestData != null) {
				
				if (bufferSize < 1) {
					bufferSize = lDefaultStreamDataBufferSize;
				}
										
				byte[] buffer = new byte[bufferSize];
				
				while( (bytesRead = requestData.read(buffer) ) != -1 )
		        {
					//Write to the output stream instead of firing transfer events
					if (output != null ) {
						output.write(buffer, 0, bytesRead);
						continue;
					}
					
					// A full chunk passes the reused buffer itself, which the next read
					// overwrites; only a short final chunk is copied to an array of exact length.
					byte[] data = buffer;
					
					if (bytesRead < buffer.length) {
						data = new byte[bytesRead];
						System.arraycopy(buffer, 0, data, 0, bytesRead);
					}
					
					responseWriter.fireTransfer(direction, bytesRead, 10, data);					
		        }		
			}
				
		
			//Always signal the end of the transfer
			responseWriter.fireEndTransfer(direction);
				
		}
		finally {
			if (requestData != null) {
				requestData.close();
			}
			if (output != null) {
				output.close();
			}
		}
	 }			
}
