/*
 * Declares LOWER with a VARCHAR result; evaluate checks its arguments, returns null for a null
 * argument instead of an empty string, and otherwise lowercases the argument's string form.
 */
package PelveDex;

import java.sql.Types;

/**
 * Converts a string expression to lowercase
 * 
 */
public class LowerFunction extends BaseFunction
{
  public LowerFunction()
  {
    super("LOWER", Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(FunctionContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    return converter.asString(args[0], "").toLowerCase();
  }
}
