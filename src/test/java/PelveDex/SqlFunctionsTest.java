/*
 * Calls SQL functions from FunctionRegistry by name with a default FunctionContext. Results are
 * compared with the JDK where possible, and argument errors must carry code "Function" and an
 * exact message. It pins down the 1-based positions of STUFF and PATINDEX against the 0-based
 * INDEXOF, and which functions return null or 0 for null or empty input. It also checks that MOD's
 * result type follows its arguments and that ISNULL treats an empty string as null.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.text.DecimalFormat;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;
import org.junit.Test;

public class SqlFunctionsTest
{
	private static Object call(String name, Object... args) throws Exception
	{
		return FunctionRegistry.get(name).evaluate(new FunctionContext(), args);
	}

	private static void assertFails(String message, String name, Object... args) throws Exception
	{
		try {
			call(name, args);
			fail(name + " did not throw");
		} catch (ApiException e) {
			// Argument errors are ApiExceptions with code "Function".
			assertEquals("Function", e.getCode());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void stringFunctionsMatchTheJdk() throws Exception
	{
		assertEquals("  ab ".replaceFirst("^\\s+", ""), call("ltrim", "  ab "));
		assertEquals("AbC".toLowerCase(), call("LOWER", "AbC"));
		assertEquals("ab", call("LEFT", "abc", 2));
		assertEquals("abc", call("LEFT", "abc", 5));
		assertEquals("321", call("REVERSE", 123));
		assertEquals(new StringBuilder("abcdef").replace(1, 4, "XY").toString(), call("STUFF", "abcdef", 2, 3, "XY"));
		// A length past the end removes the rest: start 2, length 10 keeps "a" and appends "XY".
		assertEquals("aXY", call("STUFF", "abcdef", 2, 10, "XY"));
		// Start positions are 1-based; 0 gives null rather than an error.
		assertNull(call("STUFF", "abcdef", 0, 3, "XY"));
		assertEquals((int) 'A', call("UNICODE", "A"));
		// PATINDEX is 1-based: "ll" sits at Java index 2, so the result is 3. Without a leading
		// '%' the pattern is anchored, and '_' matches exactly one character.
		assertEquals("hello".indexOf("ll") + 1, call("PATINDEX", "%ll%", "hello"));
		assertEquals(4, call("PATINDEX", "%lo", "hello"));
		assertEquals(0, call("PATINDEX", "abc", "hello"));
		assertEquals(0, call("PATINDEX", "%h_l%", "heello"));
		assertEquals(1, call("PATINDEX", "%h_l%", "hello"));
		// INDEXOF keeps Java's 0-based index and returns -1 when the text is not found.
		assertEquals("hello".indexOf("l"), call("INDEXOF", "hello", "l"));
		assertEquals("hello".indexOf("l", 3), call("INDEXOF", "hello", "l", 3));
		assertEquals(-1, call("INDEXOF", "hello", "z"));
		assertEquals(Month.MARCH.getDisplayName(TextStyle.FULL, Locale.ENGLISH), call("MONTHNAME", "2024-03-15"));
		assertEquals("December", call("MONTHNAME", new DateValue(2024, 12, 1, 0, 0, 0)));
		assertEquals("2024/03/05", call("FORMAT", "2024-03-05", "yyyy/MM/dd"));
		// With three arguments, the second pattern parses the input and the third writes the
		// output.
		assertEquals("2024-03-05", call("FORMAT", "05/03/2024", "dd/MM/yyyy", "yyyy-MM-dd"));
		assertEquals(new DecimalFormat("#,##0.00").format(1234), call("FORMAT", 1234, "#,##0.00"));
		// A value that is not a number is returned unchanged under a numeric pattern.
		assertEquals("abc", call("FORMAT", "abc", "#,##0.00"));
	}

	@Test
	public void nullArgumentsGiveNullOrZero() throws Exception
	{
		for (String name : new String[] { "LTRIM", "LOWER", "REVERSE", "SIN", "SQUARE", "MONTHNAME" }) {
			assertNull(name, call(name, (Object) null));
		}
		assertNull(call("MONTHNAME", ""));
		assertNull(call("MONTHNAME", " "));
		assertNull(call("PATINDEX", "%l%", null));
		assertNull(call("UNICODE", ""));
		assertNull(call("LEFT", "abc", null));
		assertNull(call("INDEXOF", null, "l"));
		assertNull(call("MOD", 7, null));
		// An empty pattern gives null, not 0.
		assertNull(call("PATINDEX", "", "hello"));
		assertNull(call("FORMAT", null, "yyyy"));
		// UNICODE of null gives 0, while an empty string gives null.
		assertEquals(0, call("UNICODE", (Object) null));
	}

	@Test
	public void argumentErrorsNameTheProblem() throws Exception
	{
		assertFails("The function STUFF takes 4 argument(s); 3 were given.", "STUFF", "abc", 1, 1);
		assertFails("The function INDEXOF takes 2 to 3 argument(s); 1 were given.", "INDEXOF", "abc");
		assertFails("The function PATINDEX takes 2 argument(s); 1 were given.", "PATINDEX", "%a%");
		// A negative count is rejected, while a count past the end just returns the whole string.
		assertFails("The count value requires a positive number.", "LEFT", "abc", -1);
		assertFails("You must specify an integer for the start position.", "STUFF", "abcdef", "x", 3, "XY");
		assertNull(FunctionRegistry.get("NOSUCH"));
	}

	@Test
	public void numericFunctionsFollowTheArgumentTypes() throws Exception
	{
		// Numeric strings are parsed, and SIN returns a Double.
		assertEquals(Math.sin(1.2), (Double) call("SIN", "1.2"), 0);
		assertEquals(2.25, (Double) call("SQUARE", "1.5"), 0);
		// SQUARE of an int still gives a Double, 9.0.
		assertEquals(9.0, call("SQUARE", 3));
		assertEquals(1, call("MOD", 7, 3));
		// The sign follows the dividend as with Java's %. The result type follows the arguments:
		// double, float and long stay as they are, while shorts and numeric strings give an
		// Integer.
		assertEquals(-1, call("MOD", -7, 3));
		assertEquals(1.5, call("MOD", 7.5, 2));
		assertEquals(1.5f, call("MOD", 7.5f, 2));
		assertEquals(1L, call("MOD", 7L, 3));
		assertEquals(1, call("MOD", (short) 7, (short) 3));
		assertEquals(1, call("MOD", "7", "3"));
	}

	@Test
	public void isNullTakesTheSecondForNullOrEmptyAndAppliesTheCollation() throws Exception
	{
		assertEquals("x", call("ISNULL", null, "x"));
		// An empty string counts as null, so the second argument is returned.
		assertEquals("x", call("ISNULL", "", "x"));
		assertEquals(5, call("ISNULL", 5, "x"));
		FunctionContext collated = new FunctionContext(new CollationInfo(Locale.US, 0));
		// Lookup ignores case ("IsNull"), and with a collation context a non-empty first value is
		// still returned.
		assertEquals("a", FunctionRegistry.get("IsNull").evaluate(collated, new Object[] { "a", "x" }));
		assertNull(FunctionRegistry.get("ISNULL").evaluate(collated, new Object[] { null, null }));
	}
}
