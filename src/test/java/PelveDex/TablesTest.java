/*
 * Runs table and cursor code against SQLite files in a temporary folder. It covers the replication
 * status table's create, insert, find, update and drop, and DelegatingCursor reading rows and
 * reporting to a monitor. It also covers UserDefinedViewWriter's JSON output and its lock handling
 * on save, empty close and failure.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TablesTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private DbConnection open() throws Exception
	{
		// Each call creates a new SQLite file, so connections never share data.
		return new DbConnection(DriverManager.getConnection("jdbc:sqlite:" + temp.newFile().getPath()));
	}

	@Test
	public void keepsReplicationStatusRows() throws Exception
	{
		// The same checks run once with each id column name the schema can use.
		for (String idColumn : new String[] { "_id", "ReplicateId" }) {
			BaseTable proto = TableRegistry.getInstance();
			assertTrue(proto.matchesType() && proto.matchesColumns(ReplicateStatusTable.columns));
			BaseTable t = proto.create(new DbSession(), open(), new Request(null, null, "ReplicateStatus"), new TableSchema(idColumn));
			t.createTable();
			// Eleven values in status column order. Index 0 is the row id built from target, job
			// and status, and findRow uses the same three parts. Index 7 is Status and index 9 is
			// AffectedRows.
			Object[] values = { IdBuilder.buildRowId("act_1", "job", "status"), "act_1", "Posts", "db.Posts",
					"SELECT * FROM Posts", "2024-01-01 10:00:00", null, "R", "", 0, null };
			// The clone keeps the expected array apart from the one handed to the table.
			t.insertRow(new Row(ReplicateStatusTable.columns, values.clone()));
			Row r = t.findRow(new Target("act_1"), "job", "status");
			assertArrayEquals(values, r.values);
			r.values[7] = "S";
			r.values[9] = 42;
			t.updateRow(r);
			r = t.findRow(new Target("act_1"), "job", "status");
			assertEquals("S", t.getValue("Status", r));
			assertEquals(42, t.getValue("AffectedRows", r));
			assertEquals("db.Posts", t.getValue("Destination", r));
			t.dropTable();
			// After dropTable, a lookup reaches SQLite and fails with its "no such table" error.
			SQLException e = assertThrows(SQLException.class, () -> t.findRow(new Target("act_1"), "job", "status"));
			assertTrue(e.getMessage().contains("no such table: ReplicateStatus"));
		}
	}

	@Test
	public void unknownStatusFieldIsRefused()
	{
		// An unknown field name is refused by getValue.
		Exception e = assertThrows(Exception.class, () -> TableRegistry.getInstance().getValue("Nope", new Row(ReplicateStatusTable.columns, new Object[11])));
		assertEquals("Unknown status table field.", e.getMessage());
	}

	@Test
	public void cursorReadsTheRowsAndTellsTheMonitor() throws Exception
	{
		DbConnection conn = open();
		conn.execute(conn.prepare(new SqlCommand("CREATE TABLE t (a TEXT, b INTEGER)", 1)), null, 0);
		conn.execute(conn.prepare(new SqlCommand("INSERT INTO t VALUES ('x', 1), ('y', 2), ('z', 3)", 1)), null, 0);
		SelectStatement query = new SelectStatement(null);
		query.setTable(new Request(null, null, "t"));
		ColumnList<ColumnRef> columns = new ColumnList<>();
		columns.add(new ColumnRef("a"));
		columns.add(new ColumnRef("b"));
		query.setColumns(columns);
		for (boolean silent : new boolean[] { false, true }) {
			int[] reports = { 0 };
			CursorOptions options = new CursorOptions();
			// Adds 1 per call with handle 5, event 3 and count 1, and 100 for any other call. A
			// total of 7 therefore means seven such calls, and 0 when silent means none.
			options.monitor = (handle, event, count) -> reports[0] += (handle == 5 && event == 3 && count == 1) ? 1 : 100;
			options.handle = 5;
			options.silent = silent;
			DelegatingCursor cursor = new DelegatingCursor(conn, query, options);
			StringBuilder read = new StringBuilder();
			while (cursor.next()) {
				// Values are read by column name, ignoring case ("A"), or by index; isLast holds
				// only on the third row.
				read.append(cursor.getValue("A", 0)).append('=').append(cursor.getValue(1)).append(cursor.isLast() ? "." : " ");
			}
			assertEquals("x=1 y=2 z=3.", read.toString());
			assertEquals(2, cursor.getColumns().length);
			assertEquals(silent ? 0 : 7, reports[0]);
		}
	}

	@Test(timeout = 10000)
	public void savesUserDefinedViews() throws Exception
	{
		String path = new File(temp.getRoot(), "views.json").getPath();
		UserDefinedViewWriter w = new UserDefinedViewWriter(path, null);
		w.open();
		w.appendView("v1", "SELECT * FROM Posts WHERE Target = 'me'");
		w.appendView("v2", "SELECT \"Id\" FROM Pages");
		w.close();
		// The file uses the platform line separator and tab indents, and the quotes inside a query
		// are escaped.
		String n = StringUtil.LINE_SEPARATOR;
		assertEquals("{" + n + "\t\"v1\":{" + n + "\t\t\"query\":\"SELECT * FROM Posts WHERE Target = 'me'\"" + n + "\t}," + n
				+ "\t\"v2\":{" + n + "\t\t\"query\":\"SELECT \\\"Id\\\" FROM Pages\"" + n + "\t}" + n + "}",
				new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		// a second writer of the file gets the lock back; closing with nothing appended deletes the file
		UserDefinedViewWriter again = new UserDefinedViewWriter(path, null);
		again.open();
		again.close();
		assertFalse(new File(path).exists());

		// a failed save still releases the lock
		File dir = temp.newFolder("taken.json");
		new File(dir, "x").createNewFile();
		UserDefinedViewWriter failing = new UserDefinedViewWriter(dir.getPath(), null);
		failing.open();
		failing.appendView("v1", "SELECT * FROM Pages");
		assertThrows(ApiException.class, failing::close);
		// Opening again after the failed close works only if the lock was released.
		failing.open();
		failing.close();
	}

	@Test
	public void viewWriterLogsAFailedRelease() throws Exception
	{
		List<LogRecord> logged = new ArrayList<>();
		// Captures records from the named logger to check the logged message.
		Logger.getLogger("UserDefinedViewWriter").addHandler(new Handler() {
			public void publish(LogRecord r) { logged.add(r); }
			public void flush() {}
			public void close() {}
		});
		// Closing a writer that was never opened fails to release the lock and logs exactly one
		// record.
		new UserDefinedViewWriter(new File(temp.getRoot(), "v.json").getPath(), null).close();
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).getMessage().startsWith("Closing the user defined view failed. Error: The lock of "));
	}
}
