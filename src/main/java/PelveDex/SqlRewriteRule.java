package PelveDex;

/**
 * Rewrites a select-list column into another expression, for columns it matches.
 */
public interface SqlRewriteRule
{
	boolean matches(ColumnRef source);

	Expression rewrite(ColumnRef source) throws Exception;
}
