package PelveDex;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A prepared statement with the names of its parameters, in the order of their markers.
 */
public class DbStatement
{
	final PreparedStatement statement;
	final List<String> names;

	DbStatement(PreparedStatement statement, List<String> names)
	{
		this.statement = statement;
		this.names = names;
	}

	public void close() throws SQLException
	{
		this.statement.close();
	}
}
