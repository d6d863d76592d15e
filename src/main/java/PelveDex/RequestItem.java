package PelveDex;

/**
 * A parsed row as FacebookQueryExecutor buffers it; every row is made as one.
 */
public class RequestItem extends ResultRecord
{
}
