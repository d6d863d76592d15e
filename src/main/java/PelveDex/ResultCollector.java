package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * The output of an execution context: the row being built and the committed rows.
 */
public class ResultCollector
{
	private ResultRow current;
	private final List<ResultRow> rows = new ArrayList<ResultRow>();

	/**
	 * The row being built, created on first use.
	 */
	public ResultRow newRow()
	{
		if (current == null) {
			current = new ResultRow();
		}
		return current;
	}

	/**
	 * Commits the row being built; the next newRow() starts a fresh one.
	 */
	public void commit()
	{
		rows.add(newRow());
		current = null;
	}

	public List<ResultRow> getRows()
	{
		return rows;
	}
}
