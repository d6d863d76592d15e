package PelveDex;

/**
 * What the host hands to a date range when it resolves it.
 */
public class RangeContext
{
}
