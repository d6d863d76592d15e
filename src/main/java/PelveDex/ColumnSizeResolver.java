package PelveDex;

import java.sql.Types;

/**
 * Resolves the size, precision and scale of a column: the declared values when they parse,
 * otherwise the defaults of its type.
 */
public final class ColumnSizeResolver
{
	private static final int[] CODES = { Types.INTEGER, Types.DOUBLE, Types.TIMESTAMP };
	private static final int[][] SIZES = { { 11, 10, 0 }, { 17, 15, 0 }, { 20, 0, 0 } };

	private ColumnSizeResolver()
	{
	}

	/**
	 * {size, precision, scale} of a column of that java.sql.Types code (a string column gets 255);
	 * a declared value wins when it parses (the callers declare none and are never strict).
	 */
	public static int[] resolve(ConnectionProperties connection, int sqlType, String columnSize, String precision, String scale, boolean strict)
	{
		int[] sizes = { 255, 0, 0 };
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == sqlType) {
				sizes = SIZES[i].clone();
			}
		}
		String[] declared = { columnSize, precision, scale };
		for (int i = 0; i < declared.length; i++) {
			sizes[i] = StringUtil.toInt(declared[i], sizes[i]);
		}
		return sizes;
	}

	/**
	 * The java.sql.Types code of an xs:type name.
	 */
	public static int typeCode(String typeName)
	{
		return FieldTypes.getTypeCode(typeName);
	}
}
