package PelveDex;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A mutable date and time with its own zone. Months run 1..12. Format patterns use the
 * java.time letters, plus runs of f for the fraction of a second and zzz for the offset +hh:mm.
 */
public class DateValue
{
	private static final Pattern LENIENT = Pattern.compile(
			"(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private ZonedDateTime value;

	public DateValue()
	{
		this(ZonedDateTime.now());
	}

	public DateValue(int year, int month, int day, int hour, int minute, int second)
	{
		this(ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneId.systemDefault()));
	}

	private DateValue(ZonedDateTime value)
	{
		this.value = value;
	}

	public static DateValue now()
	{
		return new DateValue();
	}

	public static DateValue fromTimestamp(long seconds, boolean utc)
	{
		return new DateValue(Instant.ofEpochSecond(seconds).atZone(utc ? ZoneOffset.UTC : ZoneId.systemDefault()));
	}

	/**
	 * Parses yyyy-MM-dd with an optional time and offset; text without an offset is UTC.
	 */
	public static DateValue parse(String text) throws ApiException
	{
		return parseText(text, true);
	}

	private static DateValue parseText(String text, boolean utc) throws ApiException
	{
		Matcher m = LENIENT.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			throw new ApiException("", "Invalid date value: " + text);
		}
		try {
			String fraction = m.group(7) == null ? "0" : (m.group(7) + "00000000").substring(0, 9);
			LocalTime time = m.group(4) == null ? LocalTime.MIDNIGHT : LocalTime.of(Integer.parseInt(m.group(4)),
					Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), Integer.parseInt(fraction));
			LocalDate date = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			ZoneId zone = m.group(8) != null ? ZoneOffset.of(m.group(8).replaceFirst("^([+-]\\d{2})(\\d{2})$", "$1:$2"))
					: (utc ? ZoneOffset.UTC : ZoneId.systemDefault());
			return new DateValue(ZonedDateTime.of(date, time, zone));
		} catch (RuntimeException e) {
			throw new ApiException("", "Invalid date value: " + text, e);
		}
	}

	/**
	 * Parses the text with a pattern of the same letters as format; missing time fields are 0 and
	 * a missing offset means UTC.
	 */
	public static DateValue parse(String text, String pattern) throws ApiException
	{
		try {
			TemporalAccessor t = formatter(pattern).parse(text);
			LocalTime time = LocalTime.of(field(t, ChronoField.HOUR_OF_DAY), field(t, ChronoField.MINUTE_OF_HOUR),
					field(t, ChronoField.SECOND_OF_MINUTE), field(t, ChronoField.NANO_OF_SECOND));
			ZoneId zone = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.ofTotalSeconds(t.get(ChronoField.OFFSET_SECONDS)) : ZoneOffset.UTC;
			return new DateValue(ZonedDateTime.of(LocalDate.from(t), time, zone));
		} catch (RuntimeException e) {
			throw new ApiException("", "Invalid date value: " + text, e);
		}
	}

	private static int field(TemporalAccessor t, ChronoField f)
	{
		return t.isSupported(f) ? t.get(f) : 0;
	}

	/**
	 * Returns the parsed text as a new value; this one is left as it is.
	 */
	public DateValue parse(String text, boolean exact, boolean utc) throws ApiException
	{
		return parseText(text, utc);
	}

	public static DateValue fromString(String text, boolean exact, boolean utc) throws ApiException
	{
		return new DateValue().parse(text, exact, utc);
	}

	private static DateTimeFormatter formatter(String pattern)
	{
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
				sb.append(c);
			} else if (!quoted && c == 'f') {
				sb.append('S');
			} else if (!quoted && c == 'z') {
				int end = i;
				while (end < pattern.length() && pattern.charAt(end) == 'z') {
					end++;
				}
				sb.append("xxx");
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return DateTimeFormatter.ofPattern(sb.toString(), Locale.ROOT);
	}

	/**
	 * The same instant in the zone, with the fraction cut to scale digits (none when scale <= 0).
	 */
	public DateValue toZone(TimeZone zone, int scale)
	{
		int unit = (int) Math.pow(10, 9 - Math.max(0, Math.min(9, scale)));
		ZonedDateTime v = this.value.withZoneSameInstant(zone.toZoneId());
		return new DateValue(v.withNano(v.getNano() / unit * unit));
	}

	public String format(String pattern)
	{
		return formatter(pattern).format(this.value);
	}

	public long toUnixTime()
	{
		return this.value.toEpochSecond();
	}

	public long toTimestamp()
	{
		return toUnixTime();
	}

	public void addDays(int days)
	{
		this.value = this.value.plusDays(days);
	}

	public int getYear()
	{
		return this.value.getYear();
	}

	public int getMonth()
	{
		return this.value.getMonthValue();
	}

	public void setMonth(int month)
	{
		this.value = this.value.withMonth(month);
	}

	public String getDatePart()
	{
		return format("yyyy-MM-dd");
	}

	public String getTimePart()
	{
		return format("HH:mm:ss");
	}

	public int getFraction()
	{
		return this.value.getNano();
	}

	@Override
	public String toString()
	{
		return format("yyyy-MM-dd'T'HH:mm:ss.fffzzz");
	}
}
