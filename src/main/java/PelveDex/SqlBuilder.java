package PelveDex;

/**
 * Writes the SQL text of a statement in a dialect. The values given to columns are parameter
 * markers (@p1, ...) and are written as they are.
 */
public class SqlBuilder
{
	private SqlDefaults dialect = new DefaultFacebookConfig();

	public static SqlBuilder create()
	{
		return new SqlBuilder();
	}

	public static SqlBuilder forDialect(String name)
	{
		if (!StringUtil.equalsIgnoreCase(name, "Sqlite")) {
			throw new IllegalArgumentException("Unknown SQL dialect: " + name);
		}
		SqlBuilder builder = create();
		builder.setDialect(SqliteDialect.DIALECT);
		return builder;
	}

	public void setDialect(SqlDefaults dialect)
	{
		this.dialect = dialect;
	}

	public String build(QueryStatement statement) throws ApiException
	{
		String table = this.dialect.quote(statement.table.getTableName());
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Object column : statement.columns) {
			String separator = (names.length() == 0) ? "" : ", ";
			if (statement instanceof CreateTableStatement) {
				ColumnInfo definition = (ColumnInfo) column;
				names.append(separator).append(this.dialect.quote(definition.getName())).append(' ')
						.append(this.dialect.typeName(definition.getDataType(), definition.getColumnSize()));
				continue;
			}
			ColumnRef ref = (ColumnRef) column;
			String name = this.dialect.quote(ref.getName());
			String value = (ref.getExpression() == null) ? null : valueOf(ref.getExpression());
			if (statement instanceof UpdateStatement) {
				names.append(separator).append(name).append(" = ").append(value);
			}
			else if (statement instanceof InsertStatement) {
				names.append(separator).append(name);
				values.append(separator).append(value);
			}
			else {
				names.append(separator).append((value == null) ? name : value + " AS " + name);
			}
		}
		if (statement instanceof CreateTableStatement) {
			return "CREATE TABLE " + table + " (" + names + ")";
		}
		if (statement instanceof InsertStatement) {
			return "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
		}
		if (statement instanceof UpdateStatement) {
			ComparisonExpression where = (ComparisonExpression) ((UpdateStatement) statement).where;
			return "UPDATE " + table + " SET " + names + ((where == null) ? "" : " WHERE "
					+ this.dialect.quote(where.getLeftColumnName()) + " " + where.getOperatorSymbol() + " " + valueOf(where.getRightOperand()));
		}
		return "SELECT " + names + " FROM " + table;
	}

	private static String valueOf(Expression value) throws ApiException
	{
		return value.getValue().getString(null);
	}
}
