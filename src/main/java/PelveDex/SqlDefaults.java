package PelveDex;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * The SQL settings a dialect starts from: identifiers quoted with ", column types named as in
 * java.sql.Types, VARCHAR with its size.
 */
public class SqlDefaults
{
	public String quote(String identifier)
	{
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	public String typeName(int dataType, int size)
	{
		String name = JDBCType.valueOf(dataType).getName();
		return (dataType == Types.VARCHAR && size > 0) ? name + "(" + size + ")" : name;
	}
}
