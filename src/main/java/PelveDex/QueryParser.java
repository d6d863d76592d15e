/*
 * Turns a user query and its request data into a list of column references.
 */
package PelveDex;

public interface QueryParser {
	ColumnList<ColumnRef> parse(UserQuery userQuery, RequestData requestData) throws Exception;
}
