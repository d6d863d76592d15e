package PelveDex;

/**
 * Sends Graph requests and runs executors for an execution context.
 */
public interface ApiClient
{
	/**
	 * Sends one request that the signer builds from the parameters; each parsed row goes to the
	 * handler. ctxParams are the caller's parameters, which the request falls back to.
	 */
	void send(RequestSigner signer, FilterContext params, TokenHandler handler, FilterContext ctxParams) throws ApiException;

	/**
	 * Runs an executor on a child context whose inputs are the parameters; gives its output rows.
	 */
	FilterContext[] fetchRecords(RequestSigner executor, FilterContext params) throws ApiException;
}
