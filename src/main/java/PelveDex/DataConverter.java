package PelveDex;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Converts argument and column values. Each asX(value, def) gives def for null or blank text,
 * converts a Number, and parses other text, throwing NumberFormatException when it is no number.
 */
public class DataConverter
{
	private static final Pattern TIME_ONLY = Pattern.compile("\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?");

	private static final Format DATE_FORMAT = new Format()
	{
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
		{
			return toAppendTo.append(((DateValue) obj).format("yyyy-MM-dd HH:mm:ss"));
		}

		@Override
		public Object parseObject(String source, ParsePosition pos)
		{
			throw new UnsupportedOperationException();
		}
	};

	private static Number toNumber(Object v)
	{
		if (v instanceof Number) {
			return (Number) v;
		}
		String s = v == null ? "" : v.toString().trim();
		return s.isEmpty() ? null : new BigDecimal(s);
	}

	public static String asString(Object v, String def)
	{
		if (v == null) {
			return def;
		}
		return v instanceof DateValue ? getDateFormat().format(v) : v.toString();
	}

	public static String toText(Object v, String def)
	{
		return asString(v, def);
	}

	public static int asInt(Object v, int def)
	{
		Number n = toNumber(v);
		return n == null ? def : n.intValue();
	}

	public static long asLong(Object v, long def)
	{
		Number n = toNumber(v);
		return n == null ? def : n.longValue();
	}

	public static short asShort(Object v, short def)
	{
		Number n = toNumber(v);
		return n == null ? def : n.shortValue();
	}

	public static float asFloat(Object v, float def)
	{
		Number n = toNumber(v);
		return n == null ? def : n.floatValue();
	}

	public static double asDouble(Object v, double def)
	{
		Number n = toNumber(v);
		return n == null ? def : n.doubleValue();
	}

	public static double toDouble(Object v, double def)
	{
		return asDouble(v, def);
	}

	/**
	 * A DateValue as it is; text is read as yyyy-MM-dd with an optional time and offset.
	 */
	public static DateValue toDate(Object v, DateValue def) throws ApiException
	{
		if (v instanceof DateValue) {
			return (DateValue) v;
		}
		String s = asString(v, "").trim();
		return s.isEmpty() ? def : DateValue.parse(s);
	}

	/**
	 * A collation only decides how values compare, which the host does; the value stays as it is.
	 */
	public static Object applyCollation(Object value, Locale locale, int options, Object def)
	{
		return value == null ? def : value;
	}

	/**
	 * Prints a DateValue as yyyy-MM-dd HH:mm:ss.
	 */
	public static Format getDateFormat()
	{
		return DATE_FORMAT;
	}

	public TimeZone getTimeZone()
	{
		return TimeZone.getDefault();
	}

	/**
	 * Reads a date, a date and time, or a time alone (on 1970-01-01) as a DateValue in the zone,
	 * with the fraction cut to scale digits. Text without an offset is local time; null or blank
	 * text gives null.
	 */
	public Object parse(String text, TimeZone zone, int scale) throws ApiException
	{
		String s = text == null ? "" : text.trim();
		if (s.isEmpty()) {
			return null;
		}
		if (TIME_ONLY.matcher(s).matches()) {
			s = "1970-01-01 " + s;
		}
		return DateValue.fromString(s, false, false).toZone(zone, scale);
	}

	public String format(Object value, String pattern)
	{
		return value == null ? null : value instanceof DateValue ? ((DateValue) value).format(pattern) : String.valueOf(value);
	}
}
