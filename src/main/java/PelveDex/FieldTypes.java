package PelveDex;

import java.sql.Types;

/**
 * Maps the xs:type names of the table scripts to java.sql.Types codes and back.
 */
public final class FieldTypes
{
	private static final String[] NAMES = { "string", "integer", "int", "long", "boolean", "date", "datetime", "time", "double", "decimal" };
	private static final int[] CODES = { Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BOOLEAN, Types.DATE, Types.TIMESTAMP, Types.TIME, Types.DOUBLE, Types.DECIMAL };

	private FieldTypes()
	{
	}

	/**
	 * The code of an xs:type name, ignoring case; VARCHAR when the name is missing or unknown.
	 */
	public static int getTypeCode(String typeName)
	{
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(typeName)) {
				return CODES[i];
			}
		}
		return Types.VARCHAR;
	}

	/**
	 * The xs:type name of a code; "string" for a code without one.
	 */
	public static String getTypeName(int typeCode)
	{
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == typeCode) {
				return NAMES[i];
			}
		}
		return "string";
	}
}
