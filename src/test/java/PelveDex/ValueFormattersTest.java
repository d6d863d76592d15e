/*
 * Unit tests for the cell-value formatters, the time converter and the this-year date range, each
 * checked through direct calls with string parameter arrays. The time test builds its expected
 * text in the JVM default zone, and the range test reads the current year at run time.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import org.junit.Test;

public class ValueFormattersTest
{
	/**
	 * Centres value in width n, with the odd extra space on the left: "ab" at 5 gives two spaces,
	 * "ab", then one space.
	 */
	private static String pad(String value, int n)
	{
		return " ".repeat((n - value.length() + 1) / 2) + value + " ".repeat((n - value.length()) / 2);
	}

	@Test
	public void formattersApplyToTheCellValue() throws Exception
	{
		assertEquals("3.5", new AbsFunction().apply("-3.5", new String[0]));
		assertEquals("0", new AbsFunction().apply("x", new String[0]));
		assertEquals("true", new BoolFunction().apply("true", new String[] { "1" }));
		// With the same cell text "true", the expected result follows the parameter: "1" gives
		// true, "no" gives false.
		assertEquals("false", new BoolFunction().apply("true", new String[] { "no" }));
		assertEquals(pad("ab", 5), new PadFunction().apply("ab", new String[] { "5" }));
		assertEquals("**ab**", new PadFunction().apply("ab", new String[] { "6", "*" }));
		// A value already longer than the requested width is expected back unchanged.
		assertEquals("abcdef", new PadFunction().apply("abcdef", new String[] { "3" }));
		assertEquals("<span style=fontsize=+1>test</span>", new SpanFunction().apply("test", new String[] { "fontsize=+1" }));
		assertEquals("", new NullSafeEscaper().apply(null, new String[0]));
		assertEquals("a &lt;b&gt;", new NullSafeEscaper().apply("a <b>", new String[0]));
	}

	@Test
	public void formattersWithoutTheirParameterThrow()
	{
		for (Function f : new Function[] { new BoolFunction(), new PadFunction(), new SpanFunction() }) {
			try {
				f.apply("x", new String[0]);
				fail(f.getClass().getSimpleName());
			} catch (ApiException e) {
				// Only the message prefix is checked, so wording after "You must" may differ per
				// formatter.
				assertTrue(e.getMessage().startsWith("You must"));
			}
		}
	}

	@Test
	public void timeTextBecomesHoursMinutesSeconds() throws Exception
	{
		ValueConverter c = new TimeValueConverter();
		// Shifting the UTC instant into the default zone keeps this assertion valid in any zone.
		String expected = OffsetDateTime.parse("2024-03-05T10:15:30+00:00").atZoneSameInstant(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		assertEquals(expected, c.convertValue("2024-03-05T10:15:30+0000", 12, 0));
		// The third argument decides the fraction: 3 keeps ".250", 0 drops it.
		assertEquals("10:15:30.250", c.convertValue("10:15:30.250", 12, 3));
		assertEquals("10:15:30", c.convertValue("10:15:30.250", 12, 0));
		// With second argument 4 the result is the Integer 42, not text.
		assertEquals(42, c.convertValue("42", 4, 0));
		assertNull(c.convertValue(null, 12, 0));
		// Once rawValues is set, the input text is expected back as given.
		c.rawValues = true;
		assertEquals("10:15", c.convertValue("10:15", 12, 0));
	}

	@Test
	public void thisYearRunsFromJanuaryFirstToTheEndOfTheYear()
	{
		BaseRange range = new ThisYearRange(new RangeContext());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("THIS_YEAR", range.getKey());
		assertEquals(ValueType.DATETIME, range.getFrom().getValue().getType());
		assertEquals(year + "-01-01 00:00:00", range.getFrom().getValue().getString(null));
		assertEquals(year + "-12-31 23:59:59", range.getTo().getValue().getString(null));
	}
}
