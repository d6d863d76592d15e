package PelveDex;

import java.util.ArrayList;
import java.util.List;

/**
 * The output of an execution context: the row being built and the committed rows, which also go
 * to a TokenHandler when there is one.
 */
public class ResultCollector
{
	private final TokenHandler sink;
	private RequestItem current;
	private final List<ResultRow> rows = new ArrayList<ResultRow>();

	public ResultCollector(TokenHandler sink)
	{
		this.sink = sink;
	}

	/**
	 * The row being built, created on first use.
	 */
	public ResultRow newRow()
	{
		if (current == null) {
			current = new RequestItem();
		}
		return current;
	}

	/**
	 * Commits the row being built; the next newRow() starts a fresh one.
	 */
	public void commit() throws ApiException
	{
		RequestItem row = (RequestItem) newRow();
		rows.add(row);
		current = null;
		if (sink != null) {
			sink.processRow(new RecordResponse(row));
		}
	}

	public List<ResultRow> getRows()
	{
		return rows;
	}
}
