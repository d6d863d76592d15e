/*
 * Builds a JSON object mapping each view name to its query and saves it to filePath while holding
 * the file lock. open acquires the lock and empties the buffer, appendView adds entries, and close
 * writes the file and releases the lock.
 */
package PelveDex;

/**
 * Collects user defined view queries and writes them as JSON to the file on close.
 *
 */
class UserDefinedViewWriter extends FileBackedWriter{
	/**
	 * JSON content written to the file on close.
	 */
	StringBuilder buffer;

	public UserDefinedViewWriter(String filePath, RequestContext requestContext) {
		super(filePath,requestContext);
	}
	
	public void open() throws ApiException {
		getFileLock().acquire();
		if(buffer==null)
			buffer = new StringBuilder();
		else
			buffer.setLength(0);
	}
	
	public void close() throws ApiException{
		// An empty buffer means no views were added, so any existing file is removed instead of an
		// empty object being written.
		if(buffer!=null && buffer.length() > 0){
			buffer.append(StringUtil.LINE_SEPARATOR).append("}");
			if(StringUtil.fileExists(filePath))
				StringUtil.deleteFile(filePath);
			
			try{
				FileHelper.saveText(FileContext.DEFAULT, buffer.toString(), filePath, 2, false);
			}catch(ApiException ex){
				if(logger!=null){
					logger.log(1, LogCategories.INSTANCE.get("UserDefinedViewWriter"), "Closing the user defined view failed. Error: {0}", StringUtil.errorMessage(ex));
				}
				// The lock is released before a save failure is rethrown, so a failed close does
				// not leave it held.
				getFileLock().release();
				throw ex;
			}
			buffer.setLength(0);
		}else{
			if(StringUtil.fileExists(filePath)){
				StringUtil.deleteFile(filePath);
			}
		}
		
		try {
			getFileLock().release();
		} catch (ApiException e) {
			if(logger!=null){
				logger.log(3, LogCategories.INSTANCE.get("UserDefinedViewWriter"), "Closing the user defined view failed. Error: {0}", StringUtil.errorMessage(e));
			}
		}
	}

	/**
	 * open must have run so that the buffer exists; the first entry starts the object with a
	 * brace, later entries are preceded by a comma, and close adds the final brace.
	 */
	public void appendView(String viewName, String query) {
		if(buffer.length() == 0){
			buffer.append("{").append(StringUtil.LINE_SEPARATOR);
		}else{
			buffer.append(",").append(StringUtil.LINE_SEPARATOR);
		}
		buffer.append("\t").append(StringUtil.quoteJson(viewName)).append(":{").append(StringUtil.LINE_SEPARATOR);
		buffer.append("\t\t\"query\":").append(StringUtil.quoteJson(query)).append(StringUtil.LINE_SEPARATOR);
		buffer.append("\t}");
	}
}
