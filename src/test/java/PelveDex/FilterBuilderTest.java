/*
 * Checks how FacebookFilterBuilder turns a query's WHERE clause into a table of Graph API filters
 * keyed "column[operator]". It also checks whether the builder reports the whole clause as passed
 * on, through isFilterSupported, and how it builds the fields, breakdown, sort and filtering
 * parameters. Queries are put together by hand from expression objects. Column metadata comes from
 * the Posts table definition or from columns built here with their "other:" properties. A builder
 * is reused across calls, so isFilterSupported and actionCollections are read right after the
 * collectFilters call they describe.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.util.Hashtable;
import org.junit.Test;

public class FilterBuilderTest
{
	private static Expression cmp(String column, Operator op, String value)
	{
		return new ComparisonExpression(new ColumnRef(column), op, new ValueWrapper(value));
	}

	private static Expression and(Expression left, Expression right)
	{
		return new LogicalExpression(left, LogicalOperator.And, right);
	}

	private static Query query(String table, Expression where, String... columns)
	{
		// The request names only the table; "*" becomes AllColumns, so the field-list test can ask
		// for every column.
		OrderedQuery q = new OrderedQuery(new Request(null, null, table));
		for (String column : columns) {
			q.getSelectColumns().add(column.equals("*") ? new AllColumns() : new ColumnRef(column));
		}
		q.setWhere(where);
		return q;
	}

	private static ColumnMetadata posts() throws ApiException
	{
		return new ColumnMetadata(ColumnLoader.loadColumns(new GraphConnection(), null, null, "Posts"));
	}

	private static String filters(FacebookFilterBuilder builder, Expression where) throws ApiException
	{
		// Compares the Hashtable's printed form, where an empty table prints "{}". Tables with
		// several entries are read with get instead, since Hashtable does not print in insertion
		// order.
		return builder.collectFilters(query("Posts", where), new QueryContext(), posts(), false).toString();
	}

	private static String error(FacebookFilterBuilder builder, Expression where)
	{
		try {
			filters(builder, where);
			return null;
		} catch (ApiException e) {
			return e.getMessage();
		}
	}

	@Test
	public void turnsTheWhereClauseIntoFilters() throws Exception
	{
		FacebookFilterBuilder builder = new FacebookFilterBuilder();
		// Keys use the lowercased column name with the operator in brackets.
		assertEquals("{target[=]=123}", filters(builder, cmp("Target", Operator.EQUAL, "123")));
		assertTrue(builder.isFilterSupported());
		// Two bounds on one column with different operators both survive, under separate keys.
		Hashtable<String, String> range = builder.collectFilters(query("Posts", and(cmp("CreatedTime", Operator.BIGGER, "2020-01-01"),
				cmp("CreatedTime", Operator.SMALLER, "2021-01-01"))), new QueryContext(), posts(), false);
		assertEquals("2020-01-01", range.get("createdtime[>]"));
		assertEquals("2021-01-01", range.get("createdtime[<]"));
		assertEquals("{taggeduser[=]=u1}", filters(builder, cmp("TaggedUser", Operator.EQUAL, "u1")));

		// IN on Target adds no filter entry; its values are kept in actionCollections under
		// "target" instead.
		assertEquals("{}", filters(builder, new ComparisonExpression(new ColumnRef("Target"), Operator.IN,
				new ValueList(new ValueWrapper("a"), new ValueWrapper("b")))));
		assertEquals("[a, b]", builder.actionCollections.get("target").toString());

		// While enhanced SQL is on, an OR, and a column the API cannot filter, leave the table
		// empty and clear isFilterSupported rather than failing.
		Expression or = new LogicalExpression(cmp("ID", Operator.EQUAL, "1"), LogicalOperator.Or, cmp("ID", Operator.EQUAL, "2"));
		assertEquals("{}", filters(builder, or));
		assertFalse(builder.isFilterSupported());
		assertEquals("{}", filters(builder, cmp("Message", Operator.EQUAL, "x")));
		assertFalse(builder.isFilterSupported());

		// With enhanced SQL off, the same two clauses raise errors that name the reason.
		builder.setSupportEnhancedSql(false);
		assertEquals("The OR operator is not supported unless the SupportEnhancedSql option is enabled.", error(builder, or));
		assertEquals("The Facebook API does not support filtering on the 'message' column.",
				error(builder, cmp("Message", Operator.EQUAL, "x")));
	}

	@Test
	public void rejectsAndsOnOneColumnExceptTargetAndId() throws Exception
	{
		FacebookFilterBuilder builder = new FacebookFilterBuilder();
		// Two conditions with the same operator on one ordinary column are refused.
		assertEquals("Invalid use of AND operator.  An AND cannot be performed on the same column using the specified operators: CreatedTime AND CreatedTime",
				error(builder, and(cmp("CreatedTime", Operator.BIGGER, "1"), cmp("CreatedTime", Operator.BIGGER, "5"))));
		// On Target, repeating the same value collapses into one entry, while two different values
		// are refused.
		assertEquals("{target[=]=1}", filters(builder, and(cmp("Target", Operator.EQUAL, "1"), cmp("Target", Operator.EQUAL, "1"))));
		assertEquals("Invalid use of AND operator. Multiple, distinct values for target should not be linked together.",
				error(builder, and(cmp("Target", Operator.EQUAL, "1"), cmp("Target", Operator.EQUAL, "2"))));
	}

	@Test
	public void comparesTheOperatorOfTheConditionOnTheSameColumn() throws Exception
	{
		// ((CreatedTime > x AND Target = 1) AND CreatedTime < y): the first leaf, not Target's, is compared
		Hashtable<String, String> table = new FacebookFilterBuilder().collectFilters(query("Posts",
				and(and(cmp("CreatedTime", Operator.BIGGER, "2020-01-01"), cmp("Target", Operator.EQUAL, "1")),
						cmp("CreatedTime", Operator.SMALLER, "2021-01-01"))), new QueryContext(), posts(), false);
		// Three entries mean both bounds and the target were kept, and the nesting raised no AND
		// error.
		assertEquals(3, table.size());
		assertEquals("1", table.get("target[=]"));
		assertEquals("2021-01-01", table.get("createdtime[<]"));
	}

	@Test
	public void buildsAJsonArrayFromAValueList() throws Exception
	{
		// EQUAL against a value list becomes one key whose value is a JSON array of quoted
		// strings.
		assertEquals("{id[=]=[\"a\",\"b\"]}", filters(new FacebookFilterBuilder(),
				new ComparisonExpression(new ColumnRef("ID"), Operator.EQUAL, new ValueList(new ValueWrapper("a"), new ValueWrapper("b")))));
	}

	@Test
	public void buildsTheFieldList() throws Exception
	{
		FacebookFilterBuilder builder = new FacebookFilterBuilder();
		// Names come out lowercase and joined by ", "; FromId and FromName merge into a single
		// from{id,name} field, and * expands to the whole Posts column list.
		assertEquals("id, message", builder.buildFieldsParameter(query("Posts", null, "Id", "Message"), posts(), null, null, false));
		assertEquals("from{id,name}, message", builder.buildFieldsParameter(query("Posts", null, "FromId", "FromName", "Message"), posts(), null, null, false));
		assertTrue(builder.buildFieldsParameter(query("Posts", null, "*"), posts(), null, null, false)
				.startsWith("id, from{id,name,picture}, to, message, message_tags, "));
	}

	private static BasicColumnInfo column(String name, String... properties)
	{
		// A VARCHAR column of AdInsights, with the same fixed flags for every column built here.
		BasicColumnInfo column = new BasicColumnInfo(1, null, null, "AdInsights", "AdInsights", name, name, java.sql.Types.VARCHAR,
				0, 255, 0, 0, false, false, false, true, true, false, false, null, null, null);
		// Properties come as name/value pairs, so an odd count would index past the end of the
		// array.
		for (int i = 0; i < properties.length; i += 2) {
			column.setProperty(properties[i], properties[i + 1]);
		}
		return column;
	}

	@Test
	public void buildsTheInsightsParameters() throws Exception
	{
		// Age and ActionType are breakdowns in two different groups, Clicks and Impressions have
		// select and internal names, and Name has only a select name.
		ColumnMetadata md = new ColumnMetadata(new ColumnInfo[] {
				column("Age", "other:breakdown", "breakdowns", "other:breakdownname", "age"),
				column("ActionType", "other:breakdown", "action_breakdowns", "other:breakdownname", "action_type"),
				column("Clicks", "other:selectname", "clicks", "other:internalcolumnname", "clicks"),
				column("Impressions", "other:selectname", "impressions", "other:internalcolumnname", "impressions"),
				column("Name", "other:selectname", "name") });
		OrderedQuery q = (OrderedQuery) query("AdInsights", and(cmp("Age", Operator.EQUAL, "18-24"), cmp("Clicks", Operator.BIGGER, "10")),
				"Age", "ActionType", "Clicks");
		q.getOrderByItems().add(new OrderByItem("Impressions", SortDirection.Desc));
		FacebookFilterBuilder builder = new FacebookFilterBuilder();
		builder.setUseSelectNames(true);

		// Each selected breakdown column appears under the group named in its other:breakdown
		// property, by its other:breakdownname.
		assertEquals("[age]", builder.getBreakdownValues(q, md).get("breakdowns").toString());
		assertEquals("[action_type]", builder.getBreakdownValues(q, md).get("action_breakdowns").toString());
		// ORDER BY becomes sort_by plus a lowercase sort_dir.
		assertEquals("&sort_by=impressions&sort_dir=desc", builder.buildSortParameter(q, md));
		String filtering = builder.buildFilterParameter(q, new QueryContext(), md);
		assertTrue(filtering.startsWith("&filtering=["));
		// 12 is the length of "&filtering=[", and the last character is dropped as well, so what
		// gets decoded is the list of condition objects inside.
		filtering = URLDecoder.decode(filtering.substring(12, filtering.length() - 1), "UTF-8");
		// Equality on a breakdown becomes IN with a one-element array, while greater-than on a
		// metric keeps its value as a string.
		assertTrue(filtering.contains("{\"field\": \"age\", \"operator\": \"IN\", \"value\": [\"18-24\"]}"));
		assertTrue(filtering.contains("{\"field\": \"clicks\", \"operator\": \"GREATER_THAN\", \"value\": \"10\"}"));

		// ranges need numbers; LIKE patterns become STARTS_WITH or CONTAINS, a leading % alone gives no filter
		q.setWhere(cmp("Clicks", Operator.BIGGER, "ten"));
		// A range on a non-numeric value yields no filter and clears isFilterSupported.
		assertEquals("{}", builder.collectFilters(q, null, md, true).toString());
		assertFalse(builder.isFilterSupported());
		q.setWhere(cmp("Name", Operator.LIKE, "abc%"));
		assertEquals("{name[STARTS_WITH]=abc}", builder.collectFilters(q, null, md, true).toString());
		q.setWhere(cmp("Name", Operator.LIKE, "%abc%"));
		assertEquals("{name[CONTAINS]=abc}", builder.collectFilters(q, null, md, true).toString());
		q.setWhere(cmp("Name", Operator.LIKE, "%abc"));
		assertEquals("{}", builder.collectFilters(q, null, md, true).toString());
		// Unlike the non-numeric range, the unusable leading-% pattern leaves isFilterSupported
		// true.
		assertTrue(builder.isFilterSupported());
	}
}
