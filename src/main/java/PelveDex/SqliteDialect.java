package PelveDex;

/**
 * The SQLite dialect, which takes the default quoting and type names.
 */
public class SqliteDialect extends SqlDefaults
{
	public static final SqliteDialect DIALECT = new SqliteDialect();
}
