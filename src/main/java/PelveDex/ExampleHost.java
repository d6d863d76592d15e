/*
 * Splits one statement into tokens with a regular expression, then walks them with a cursor (peek,
 * accept, expect, take, end) in a recursive-descent parser. A SELECT builds an OrderedQuery and
 * reads the table script. It fills inputs from the script's set values and input definitions, then
 * runs the script's operation once per page until the last row's rows@next is empty. EXEC fills
 * inputs from name=value pairs and runs one page, and a function call is evaluated on literals
 * directly. Rows become comma-joined name=value lines, which main prints.
 */
package PelveDex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * The example host: it plays the part of the SQL and script engines for one statement. It builds
 * the query model, loads the table's or procedure's script (from the connection's Location, else
 * SchemaRegistry), passes the script's rsb:set values as inputs, runs the operation the script
 * calls, follows rows@next from page to page, and prints each row as name=value pairs, or the
 * value of a function. Statements:
 * SELECT cols FROM table [WHERE ...] [ORDER BY col [ASC|DESC]] [LIMIT n],
 * EXEC procedure name='value', ... and SELECT FUNCTION(literals).
 */
public class ExampleHost
{
	/**
	 * Each match skips leading whitespace and captures one token: a quoted string with '' inside,
	 * a signed integer or decimal, a word, a two-character comparison, or one punctuation mark;
	 * two-character comparisons come first so that "<=" is not split.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_]\\w*|<=|>=|!=|<>|[=<>(),*])");

	private final List<String> tokens = new ArrayList<String>();
	/**
	 * The cursor into tokens; every parser method reads and advances it.
	 */
	private int next = 0;

	public static void main(String[] args)
	{
		// Exit code 2 means bad usage, 1 means the statement failed.
		if (args.length != 2) {
			System.err.println("Usage: ExampleHost \"name=value;...\" \"statement\"");
			System.exit(2);
		}
		try {
			for (String line : run(new GraphConnection(args[0]), args[1])) {
				System.out.println(line);
			}
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Runs the statement on the connection and gives the lines it prints.
	 */
	public static List<String> run(GraphConnection connection, String statement) throws Exception
	{
		ExampleHost host = new ExampleHost(statement);
		if (host.accept("EXEC")) {
			return host.exec(connection);
		}
		host.expect("SELECT");
		// After SELECT, a name followed directly by "(" is a function call, as in SELECT
		// UPPER('a').
		if ("(".equals(host.peek(1))) {
			return host.function();
		}
		return host.select(connection);
	}

	private ExampleHost(String statement) throws ApiException
	{
		Matcher m = TOKEN.matcher(statement);
		int end = 0;
		// Requiring each match to start where the last ended stops at the first unreadable text;
		// in "a # b" reading stops before "#", and the remainder "# b" is reported.
		while (m.find() && m.start() == end) {
			tokens.add(m.group(1));
			end = m.end();
		}
		if (!statement.substring(end).trim().isEmpty()) {
			throw new ApiException("ExampleHost", "Cannot read the statement at: " + statement.substring(end).trim());
		}
	}

	private List<String> function() throws Exception
	{
		String name = take();
		BaseFunction function = FunctionRegistry.get(name);
		if (function == null) {
			throw new ApiException("ExampleHost", "Unknown function '" + name + "'.");
		}
		expect("(");
		List<Object> args = new ArrayList<Object>();
		// Commas between arguments are optional; a missing ")" ends in take's "ends too soon"
		// error.
		while (!accept(")")) {
			args.add(literal(take()));
			accept(",");
		}
		end();
		return List.of(String.valueOf(function.evaluate(new FunctionContext(), args.toArray())));
	}

	private List<String> select(GraphConnection connection) throws Exception
	{
		List<ColumnRef> columns = new ArrayList<ColumnRef>();
		do {
			// "*" becomes AllColumns; any other token is taken as a column name.
			columns.add(accept("*") ? new AllColumns() : new ColumnRef(take()));
		} while (accept(","));
		expect("FROM");
		String table = take();
		OrderedQuery query = new OrderedQuery(new Request(null, null, table));
		query.getSelectColumns().addAll(columns);
		if (accept("WHERE")) {
			query.setWhere(or());
		}
		if (accept("ORDER")) {
			expect("BY");
			String column = take();
			// DESC is checked first; otherwise the order is ascending and an explicit ASC is
			// consumed.
			query.getOrderByItems().add(new OrderByItem(column, accept("DESC") ? SortDirection.Desc : SortDirection.Asc));
			accept("ASC");
		}
		if (accept("LIMIT")) {
			query.setLimit(new Limit(Integer.parseInt(take())));
		}
		end();
		String script = DataAccess.readScript(connection.getLocation(), table + ".rsd");
		if (script == null) {
			throw new ApiException("ExampleHost", "Could not find the table '" + table + "'.");
		}
		FilterContext inputs = new FilterContext();
		// The script's set values go in first, so the loop below can replace them with filter
		// values or defaults.
		OperationRegistry.Operation operation = operationOf(script, inputs);
		// a filter on an input of the script (a pseudo column such as offset) is passed as that input,
		// else the input's default
		for (AttributeSet definition : DataAccess.definitionsOf(script)) {
			// Only definitions whose info:element is "input" are read; the filter value of that
			// name comes first, then info:default.
			String value = "input".equals(definition.get("info:element")) ? MetadataUtil.findValue((Condition) query.getWhere(), definition.get("info:name")) : null;
			if (value == null && "input".equals(definition.get("info:element"))) {
				value = definition.get("info:default");
			}
			if (value != null) {
				inputs.set(definition.get("info:name"), value);
			}
		}
		List<String> lines = new ArrayList<String>();
		String nextPage = null;
		do {
			// Each page starts from a copy, so setting rows@next leaves the shared inputs
			// unchanged; the first page sends null.
			FilterContext pageInputs = ExecutionContext.copy(inputs);
			pageInputs.set("rows@next", nextPage);
			ExecutionContext context = operation.newContext(connection, pageInputs, null);
			context.setAttribute("query", new QueryDefinition(query));
			context.setAttribute("parameters", new QueryContext());
			operation.run(context);
			// A page with no rows gives null and ends the loop.
			nextPage = print(context, lines);
		} while (!StringUtil.isNullOrEmpty(nextPage));
		return lines;
	}

	private List<String> exec(GraphConnection connection) throws Exception
	{
		String procedure = take();
		FilterContext inputs = new FilterContext();
		// Pairs are read until the tokens run out; commas are optional, and NULL becomes the text
		// "null". EXEC p a='x', n=5 gives a=x and n=5.
		while (next < tokens.size()) {
			String name = take();
			expect("=");
			inputs.set(name, String.valueOf(literal(take())));
			accept(",");
		}
		String script = DataAccess.readScript(connection.getLocation(), procedure + ".rsb");
		FilterContext scriptInputs = new FilterContext();
		// Without a .rsb script, the procedure name is looked up directly as an operation, with no
		// script inputs.
		OperationRegistry.Operation operation = script == null ? OperationRegistry.get(procedure) : operationOf(script, scriptInputs);
		if (operation == null) {
			throw new ApiException("ExampleHost", "Could not find the procedure '" + procedure + "'.");
		}
		// The statement's values are copied after the script's set values were added.
		StringUtil.copyContext(inputs, scriptInputs, true);
		ExecutionContext context = operation.newContext(connection, scriptInputs, null);
		operation.run(context);
		List<String> lines = new ArrayList<String>();
		// Only one page is run; rows@next is not followed here.
		print(context, lines);
		return lines;
	}

	/**
	 * Adds one line per output row; gives the last row's rows@next.
	 */
	private static String print(ExecutionContext context, List<String> lines)
	{
		String nextPage = null;
		for (ResultRow row : context.getOutput().getRows()) {
			StringBuilder line = new StringBuilder();
			for (String[] pair : row.getValues()) {
				line.append(line.length() > 0 ? ", " : "").append(pair[0]).append('=').append(pair[1]);
			}
			lines.add(line.toString());
			// Overwritten on each row, so the last row's value is returned.
			nextPage = row.get("rows@next");
		}
		return nextPage;
	}

	/**
	 * Puts the rsb:set values (api:set in generated scripts) of the script's top level and of its
	 * GET handler into the inputs (conditional ones need a script engine and are left out), and
	 * gives the operation the script calls.
	 */
	private static OperationRegistry.Operation operationOf(String script, FilterContext inputs) throws ApiException
	{
		String op = null;
		Element root = Jsoup.parse(script, "", Parser.xmlParser()).child(0);
		List<Element> steps = new ArrayList<Element>(root.children());
		// The list grows during the loop: a GET script's children are appended and visited after
		// the top level. Root [set A, script GET [set B, call]] is visited as A, script, B, call.
		for (int i = 0; i < steps.size(); i++) {
			Element step = steps.get(i);
			if (step.tagName().endsWith(":script") && step.attr("method").equalsIgnoreCase("GET")) {
				steps.addAll(step.children());
			} else if (step.tagName().endsWith(":set")) {
				// "_input.offset" is stored as "offset"; a later set of the same name replaces an
				// earlier one.
				inputs.set(step.attr("attr").replaceFirst("^_input\\.", ""), step.attr("value"));
			} else if (op == null && step.hasAttr("op")) {
				op = step.attr("op");
			}
		}
		if (OperationRegistry.get(op) == null) {
			throw new ApiException("ExampleHost", "The operation '" + op + "' is not available.");
		}
		return OperationRegistry.get(op);
	}

	private Expression or() throws ApiException
	{
		// AND binds tighter than OR and both group to the left: a=1 OR b=2 AND c=3 becomes Or(a=1,
		// And(b=2, c=3)).
		Expression left = and();
		while (accept("OR")) {
			left = new LogicalExpression(left, LogicalOperator.Or, and());
		}
		return left;
	}

	private Expression and() throws ApiException
	{
		Expression left = comparison();
		while (accept("AND")) {
			left = new LogicalExpression(left, LogicalOperator.And, comparison());
		}
		return left;
	}

	private Expression comparison() throws ApiException
	{
		// A parenthesis restarts at or(), so groups can nest.
		if (accept("(")) {
			Expression inner = or();
			expect(")");
			return inner;
		}
		ColumnRef column = new ColumnRef(take());
		if (accept("IN")) {
			expect("(");
			List<Expression> values = new ArrayList<Expression>();
			do {
				values.add(value(take()));
			} while (accept(","));
			expect(")");
			return new ComparisonExpression(column, Operator.IN, new ValueList(values.toArray(new Expression[0])));
		}
		String symbol = take().toUpperCase();
		for (Operator operator : Operator.values()) {
			// "!=" is matched as "<>"; NONE is skipped so that it never matches a token.
			if (operator != Operator.NONE && operator.getSymbol().equals(symbol.equals("!=") ? "<>" : symbol)) {
				return new ComparisonExpression(column, operator, value(take()));
			}
		}
		throw new ApiException("ExampleHost", "Unknown operator '" + symbol + "'.");
	}

	private static ValueWrapper value(String token)
	{
		Object literal = literal(token);
		// Non-null literals keep only their text: 5 gives "5", and 1.50 parses to a Double and
		// gives "1.5".
		return literal == null ? new ValueWrapper(ValueType.NULL, null) : new ValueWrapper(literal.toString());
	}

	/**
	 * A quoted string, a number or NULL.
	 */
	private static Object literal(String token)
	{
		if (token.startsWith("'")) {
			// Strips the outer quotes and unescapes doubled quotes: 'it''s' gives it's.
			return token.substring(1, token.length() - 1).replace("''", "'");
		}
		if (token.equalsIgnoreCase("NULL")) {
			return null;
		}
		// A bare word other than NULL reaches Integer.valueOf and throws NumberFormatException.
		return token.contains(".") ? (Object) Double.valueOf(token) : (Object) Integer.valueOf(token);
	}

	private String peek(int ahead)
	{
		// Null past the end; accept then matches nothing, since equalsIgnoreCase(null) is false.
		return next + ahead < tokens.size() ? tokens.get(next + ahead) : null;
	}

	private boolean accept(String keyword)
	{
		if (keyword.equalsIgnoreCase(peek(0))) {
			next++;
			return true;
		}
		return false;
	}

	private void expect(String keyword) throws ApiException
	{
		if (!accept(keyword)) {
			throw new ApiException("ExampleHost", "Expected " + keyword + " at: " + (peek(0) == null ? "the end" : peek(0)));
		}
	}

	private String take() throws ApiException
	{
		if (peek(0) == null) {
			throw new ApiException("ExampleHost", "The statement ends too soon.");
		}
		return tokens.get(next++);
	}

	private void end() throws ApiException
	{
		// Every token must be used; leftovers such as a second LIMIT are reported.
		if (peek(0) != null) {
			throw new ApiException("ExampleHost", "Unexpected " + peek(0));
		}
	}
}
