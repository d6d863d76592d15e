/*
 * Covers four parts of the query model. Column metadata is loaded from the embedded Posts script
 * or from a script in a location folder. UtcTimestampRewriter turns a zero-argument UTC_TIMESTAMP
 * into SYSUTCDATETIME. ColumnKeyComparator orders QualifiedName values. ColumnDescriptor builds a
 * ColumnInfo and can normalize names.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryModelTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void loadsTheColumnsOfATableFromItsScript() throws Exception
	{
		// With no location, the columns come from the embedded Posts script: 32 of them, with ID
		// at index 0 and Link at index 31.
		ColumnMetadata posts = new ColumnMetadata(ColumnLoader.loadColumns(new GraphConnection(), null, null, "Posts"));
		assertEquals(32, posts.getColumnCount());
		assertEquals("ID", posts.getColumnName(0));
		assertEquals(java.sql.Types.VARCHAR, posts.getDataType(0));
		assertTrue(posts.getColumn(0).isReadOnly());
		// Script attributes are read by their prefixed names, such as other:selectname.
		assertEquals("id", posts.getProperty(0, "other:selectname"));
		assertEquals("Posts", posts.getTableName(0));
		// a '<' in an attribute value and a repeated attribute do not stop the parse
		assertEquals(java.sql.Types.TIMESTAMP, posts.getColumn("createdtime").getDataType());
		assertEquals(">,>=,<,<=", posts.getPropertyByName("CreatedTime", "other:supportedfilters"));
		assertEquals("false", posts.getPropertyByName("Message", "required"));
		assertEquals("Link", posts.getColumnName(31));
		assertEquals("true", posts.getPropertyByName("TaggedUser", "IsPseudoColumn"));
		// An attribute the column does not have reads as null, not "false".
		assertNull(posts.getPropertyByName("Message", "IsPseudoColumn"));

		// a generated script in the location folder comes first, its file name matched ignoring case
		File location = temp.newFolder();
		Files.write(new File(location, "MINE.rsd").toPath(), "<api:script><api:info title=\"Mine\"><attr name=\"A\" xs:type=\"integer\"/></api:info></api:script>".getBytes("UTF-8"));
		// The String overload takes the location folder's path.
		ColumnInfo[] mine = ColumnLoader.loadColumns(location.getPath(), null, null, "Mine");
		assertEquals(1, mine.length);
		assertEquals(java.sql.Types.INTEGER, mine[0].getDataType());

		try {
			// A table with no script in the folder or among the embedded scripts raises an
			// ApiException naming it.
			ColumnLoader.loadColumns(location.getPath(), null, null, "NoSuchTable");
			fail();
		} catch (ApiException e) {
			assertEquals("Could not find the table 'NoSuchTable'.", e.getMessage());
		}
	}

	@Test
	public void rewritesUtcTimestampKeepingTheAlias() throws Exception
	{
		UtcTimestampRewriter rule = new UtcTimestampRewriter();
		// The name matches ignoring case, and the three-argument constructor carries the alias
		// "now".
		FunctionColumn aliased = new FunctionColumn("utc_timestamp", "now", null);
		assertTrue(rule.matches(aliased));
		FunctionColumn out = (FunctionColumn) rule.rewrite(aliased);
		assertEquals("SYSUTCDATETIME", out.getName());
		assertEquals("now", out.getAlias());
		// A match without an alias stays without one after the rewrite.
		assertFalse(((FunctionColumn) rule.rewrite(new FunctionColumn("UTC_TIMESTAMP", null))).hasAlias());

		FunctionColumn other = new FunctionColumn("NOW", null);
		assertFalse(rule.matches(other));
		// A non-matching column comes back as the same instance, not a copy.
		assertSame(other, rule.rewrite(other));
		// Only the zero-argument call matches; a call with an argument, or a plain ColumnRef of
		// that name, does not.
		assertFalse(rule.matches(new FunctionColumn("UTC_TIMESTAMP", Arrays.<Expression>asList(new ValueWrapper("1")))));
		assertFalse(rule.matches(new ColumnRef("UTC_TIMESTAMP")));
	}

	@Test
	public void ordersQualifiedNamesByEachLevelWithNullsFirst()
	{
		QualifiedName a = new QualifiedName("c", "s", "A", "x");
		QualifiedName a2 = new QualifiedName("c", "s", "a", "y");
		QualifiedName b = new QualifiedName("c", "s", "B", "x");
		QualifiedName z = new QualifiedName(null, "s", "Z", "z");
		// Expected order: null first, then z with a null first level, then table names compared
		// ignoring case, with A and a told apart by their last level (x before y).
		QualifiedName[] names = { b, a2, z, a, null };
		Arrays.sort(names, new ColumnKeyComparator());
		assertEquals(Arrays.asList(null, z, a, a2, b), Arrays.asList(names));
		// Both the "tablename" part and an unrecognized part name return the table name.
		assertEquals("B", new ColumnKeyComparator().getNamePart(b, "tablename"));
		assertEquals("B", new ColumnKeyComparator().getNamePart(b, "other"));
	}

	@Test
	public void describesAFieldAsAColumn()
	{
		ColumnDescriptor descriptor = new ColumnDescriptor("page id", "Page");
		descriptor.setOptions(new NamingOptions());
		// The column takes the descriptor's field name and the table name passed here, typed
		// VARCHAR with size 255.
		ColumnInfo column = descriptor.createColumn(3, "My Pages");
		assertEquals("page id", column.getName());
		assertEquals("My Pages", column.getTableName());
		assertEquals(java.sql.Types.VARCHAR, column.getDataType());
		assertEquals(255, column.getColumnSize());

		NamingOptions normalize = new NamingOptions();
		// Normalizing replaces spaces with underscores in both the column and table names.
		normalize.normalizeNames = true;
		descriptor.setOptions(normalize);
		column = descriptor.createColumn(3, "My Pages");
		assertEquals("page_id", column.getName());
		assertEquals("My_Pages", column.getTableName());
	}
}
