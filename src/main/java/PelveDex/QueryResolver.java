package PelveDex;

/**
 * <b>Class</b>: QueryResolver<br/>
 * <br/>
 * This interface resolves query nodes.
 */
interface QueryResolver {
	/**
	 * This method resolves the given query node.
	 * @param subquery The query node to resolve.
	 * @return The result of the query node.
	 * @throws Exception An error occurred.
	 */
	QueryResult resolve(QueryNode subquery) throws Exception;
}
