package PelveDex;

import java.util.List;

/**
 * Builds the columns of an ad insights report from the template definitions the report's inputs
 * chose.
 */
public class InsightsColumnBuilder
{
	private final AttributeSet inputs;
	private final ConnectionProperties connection;

	public InsightsColumnBuilder(AttributeSet inputs, ConnectionProperties connection)
	{
		this.inputs = inputs;
		this.connection = connection;
	}

	/**
	 * Adds one column per definition, in order, as a table script declares it.
	 */
	public void buildColumns(String catalog, String schema, String table, List<AttributeSet> definitions, List<ColumnInfo> out) throws ApiException
	{
		for (int i = 0; i < definitions.size(); i++) {
			out.add(ColumnLoader.toColumn(definitions.get(i), catalog, schema, table, i + 1));
		}
	}
}
