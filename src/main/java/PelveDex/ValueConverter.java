/*
 * Turns a column's text into a Java value chosen by its java.sql.Types code. The text itself comes
 * back when raw values are on or when the type has no case.
 */
package PelveDex;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * Converts the text of a column value into the Java value of its java.sql.Types code.
 */
public class ValueConverter
{
	protected boolean rawValues = false;
	protected DataConverter settings = new DataConverter();
	protected DataConverter parser = this.settings;
	protected DataConverter formatter = this.settings;

	public Object convertValue(String value, int sqlType, int scale) throws ApiException
	{
		if (value == null || this.rawValues) {
			return value;
		}
		String v = value.trim();
		// Blank or all-space text becomes null for every type except the three character types,
		// which keep the text untrimmed, so "  " for VARCHAR stays "  ".
		if (v.isEmpty() && sqlType != Types.CHAR && sqlType != Types.VARCHAR && sqlType != Types.LONGVARCHAR) {
			return null;
		}
		try {
			switch (sqlType) {
				case Types.BIT: case Types.BOOLEAN:
					return StringUtil.toBoolean(v, false);
				case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
					return Integer.valueOf(v);
				case Types.BIGINT:
					return Long.valueOf(v);
				case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
					return Double.valueOf(v);
				case Types.NUMERIC: case Types.DECIMAL:
					return new BigDecimal(v);
				case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
					// Date and time types are handed to the parser with the original text rather
					// than the trimmed one, along with the settings' time zone and the scale.
					return this.parser.parse(value, this.settings.getTimeZone(), scale);
				default:
					return value;
			}
		} catch (NumberFormatException e) {
			// A number that fails to parse, such as "12x" for INTEGER, is reported with the
			// untrimmed text and the type code.
			throw ExceptionFactory.create("ValueConverter", "Cannot convert '{0}' to SQL type {1}.", value, sqlType, e);
		}
	}
}
