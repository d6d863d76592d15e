/*
 * SQL FORMAT function taking two or three arguments. With three, the second is the input date
 * pattern and the third the output pattern; with two, the second is the output pattern. A null
 * source gives null, and when neither date nor number formatting works the source comes back
 * unchanged.
 */
package PelveDex;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatFunction extends BaseFunction
{
	public FormatFunction()
	{
		super("FORMAT", Types.VARCHAR, 2, 3);
	}

	@Override
	public Object evaluate(FunctionContext context, Object args[]) throws Exception {
		Object result = null;
		checkArgs(args);
		Object source = args[0];

		if (isNull(source)) {
			result = null;
		} else {
			String outputFormat = null;
			String inputFormat = null;

			if (args.length > 2)
			{
				inputFormat = converter.asString(args[1], null);
				outputFormat = converter.asString(args[2], null);
			}
			else
			{
				outputFormat = converter.asString(args[1], null);
			}

			// Strings and dates are formatted as dates first; anything else falls back to number formatting
			if ((source instanceof String))
			{
				try
				{
					DateValue value;
					if (inputFormat != null)
						value = DateValue.parse((String)source, inputFormat);
					else {
						value = DateValue.parse((String)source);
					}
					return value.format(outputFormat);
				}
				catch (Exception ex1)
				{
				}

			}
			else if ((source instanceof DateValue))
			{
				return ((DateValue)source).format(outputFormat);
			}

			// A string that failed date parsing also reaches this point. NumberFormat uses the
			// default locale, so "1234.5" with the pattern "#,##0.00" gives "1,234.50" in an
			// English locale.
			String tmpStr = source.toString();
			try {
				Number num = NumberFormat.getNumberInstance().parse(tmpStr);
				DecimalFormat decimalFormat = new DecimalFormat(outputFormat);
				return decimalFormat.format(num); } catch (Exception ex1) {
			}
			// The original argument object is returned, not its string form.
			return source;
		}
		return result;
	}
}
