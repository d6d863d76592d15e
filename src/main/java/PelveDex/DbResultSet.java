/*
 * Copies a JDBC ResultSet's column labels, types and display sizes, and every row's values, into
 * memory when it is built, closing the source. It then serves them through a forward cursor: next
 * moves the index, isLast compares it with the final row, and getValue reads the current row by
 * position or by a case-insensitive label. A null source leaves zero columns and zero rows.
 */
package PelveDex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a statement returned, read in full when it ran, so that the last row is known.
 * A statement that returns no rows gives an empty result.
 */
public class DbResultSet implements RowIterator, RowAccessor
{
	private ColumnDef[] columns = new ColumnDef[0];
	private final List<Object[]> rows = new ArrayList<>();
	/**
	 * Starts before the first row, so the first next() lands on row 0.
	 */
	private int index = -1;

	public DbResultSet(ResultSet results) throws SQLException
	{
		if (results == null) {
			return;
		}
		try (ResultSet rs = results) {
			ResultSetMetaData meta = rs.getMetaData();
			this.columns = new ColumnDef[meta.getColumnCount()];
			for (int i = 1; i <= this.columns.length; i++) {
				this.columns[i - 1] = new ColumnDef(i, "", "", "", "", meta.getColumnLabel(i), null, meta.getColumnType(i),
						meta.getColumnDisplaySize(i), -1, -1, false, false, false, true, false, false, false, null, null, null);
			}
			while (rs.next()) {
				Object[] row = new Object[this.columns.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				this.rows.add(row);
			}
		}
	}

	@Override
	public boolean next()
	{
		// With 2 rows, calls give indexes 0, 1 and 2, returning true, true and false.
		return ++this.index < this.rows.size();
	}

	@Override
	public boolean isLast()
	{
		return this.index == this.rows.size() - 1;
	}

	@Override
	public ColumnMeta[] getColumns()
	{
		return this.columns;
	}

	@Override
	public Object getValue(String columnName, int type) throws SQLException
	{
		for (int i = 0; i < this.columns.length; i++) {
			if (StringUtil.equalsIgnoreCase(this.columns[i].getName(), columnName)) {
				return getValue(i);
			}
		}
		throw new SQLException("No column " + columnName);
	}

	@Override
	public Object getValue(int index)
	{
		// Before the first next() or after the last row, the index is outside the list and get
		// throws.
		return this.rows.get(this.index)[index];
	}

	public void close()
	{
		// After clearing, next() and isLast() see no rows.
		this.rows.clear();
	}
}
