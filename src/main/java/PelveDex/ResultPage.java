package PelveDex;

/**
 * One page of results from a PageSource.
 */
public class ResultPage
{
}
