package PelveDex;

/**
 * One parsed row or output row of an execution context.
 */
public class ResultRow extends FilterContext
{
}
