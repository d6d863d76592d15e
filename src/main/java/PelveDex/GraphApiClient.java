package PelveDex;

/**
 * An ApiClient that also gives the parsed rows of a single request.
 */
public interface GraphApiClient extends ApiClient
{
	FilterContext[] retrieve(RequestSigner signer, FilterContext params) throws ApiException;
}
