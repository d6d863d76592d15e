/*
 * Implements the one-argument MONTHNAME function, returning the English month name of a date or
 * date-convertible value, or null for null, empty or unconvertible input.
 */
package PelveDex;

import java.sql.Types;

public class MonthNameFunction extends BaseFunction {
  private static String[] monthNames = new String[] {
    "January",
    "February",
    "March",
    "April",
    "May",
    "June",
    "July",
    "August",
    "September",
    "October",
    "November",
    "December"
  };

  public MonthNameFunction() {
    super("MONTHNAME", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(FunctionContext context, Object[] params) throws Exception {
    if (isNull(params[0]) ||
        converter.toText(params[0], null).length() == 0) {

      return null;
    }

    DateValue dv = null;

    if (params[0] instanceof DateValue) {
      dv = (DateValue)params[0];
    } else {
      dv = converter.toDate(params[0], null);
    }
    if (dv == null)
      return null;

    // getMonth is treated as 1-based, so month 3 reads monthNames[2], March.
    return monthNames[dv.getMonth() - 1];
  }
}
