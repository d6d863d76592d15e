package PelveDex;

/**
 * A parsed row as InsightsQuery buffers it.
 */
public class ResultRecord extends ResultRow
{
}
