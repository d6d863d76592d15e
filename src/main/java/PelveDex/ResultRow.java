package PelveDex;

/**
 * One output row of an execution context.
 */
public class ResultRow extends FilterContext
{
}
