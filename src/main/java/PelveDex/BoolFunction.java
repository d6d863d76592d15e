/*
 * Evaluates a logical AND of the cell value and the first parameter, returning the text "true"
 * only when both read as true.
 */
package PelveDex;

public class BoolFunction extends BaseStringFunction implements Function {
  @Override
  public String evaluate(String cellValue, String[] functionParams) throws ApiException {

    // require one parameter
    if (functionParams.length < 1)
      throw new ApiException(StringUtil.getClassName(this), "You must provide one parameter.");

    // false unless the column value is true
    try {
      // Conversion exceptions and non-true text both yield false, so only a missing parameter
      // raises an error.
      if (! StringUtil.toBoolean(cellValue, false))
        return "false";
    } catch (Exception e) {
      return "false";
    }

    try {
      if (StringUtil.toBoolean(functionParams[0], false))
        return "true";
      else
        return "false";
    } catch (Exception e) {
      return "false";
    }
  }
}
