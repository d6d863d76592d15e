/*
 * Implements the one-argument SQUARE function: null stays null, otherwise the value as a double is
 * multiplied by itself, so 3 gives 9.0.
 */
package PelveDex;

import java.sql.Types;

public class SquareFunction extends BaseFunction {
  public SquareFunction() {
    super("SQUARE", Types.DOUBLE, 1, 1);
  }

  @Override
  public Object evaluate(FunctionContext context, Object[] params) throws Exception {
    checkArguments(params);

    if (isNull(params[0])) {
      return null;
    }

    double d = converter.toDouble(params[0], 0D);
    return d * d;
  }
}
