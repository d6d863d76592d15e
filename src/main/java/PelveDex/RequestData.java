package PelveDex;

/**
 * The request data that accompanies a user query.
 */
public class RequestData
{
}
