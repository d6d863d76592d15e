package PelveDex;

/**
 * The result a QueryResolver gives for a query node.
 */
class QueryResult
{
}
