/*
 * Implements MOD on two arguments and returns null if either is null. It uses the arithmetic of
 * the first of Double, Float, Long or Short found in either argument, and int otherwise.
 */
package PelveDex;

public class ModFunction extends BaseFunction
{
	public ModFunction()
	{
		super("MOD", -99, 2, 2);
	}


	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		if(!isNull(args[0]) && !isNull(args[1])) {
			// For example, 7.5 and Integer 2 give Double 1.5, and Long 7 and Integer 3 give Long
			// 1.
			if(args[0] instanceof Double || 
			   args[1] instanceof Double)
			{
				double tmpLong0 = DataConverter.asDouble(args[0], 0.0);
				double tmpLong1 = DataConverter.asDouble(args[1], 0.0);
				return Double.valueOf(tmpLong0 % tmpLong1);
			}
			else if( args[0] instanceof Float || 
					 args[1] instanceof Float)
			{
				float tmpFloat0 = DataConverter.asFloat(args[0], 0.0F);
				float tmpFloat1 = DataConverter.asFloat(args[1], 0.0F);
				return Float.valueOf(tmpFloat0 % tmpFloat1);
			}
			else if( args[0] instanceof Long || 
					 args[1] instanceof Long)
			{
				long tmpLong0 = DataConverter.asLong(args[0], 0L);
				long tmpLong1 = DataConverter.asLong(args[1], 0L);
				return Long.valueOf(tmpLong0 % tmpLong1);
			}
			else if( args[0] instanceof Short || 
					 args[1] instanceof Short)
			{
				short tmpShort0 = DataConverter.asShort(args[0], (short)0);
				short tmpShort1 = DataConverter.asShort(args[1], (short)0);
				return Integer.valueOf(tmpShort0 % tmpShort1);
			}
			else
			{
				// Integer, String and other values use int arithmetic, where a zero divisor throws
				// ArithmeticException, as it does in the Long and Short branches.
				int tmpInt0 = DataConverter.asInt(args[0], 0);
				int tmpInt1 = DataConverter.asInt(args[1], 0);
				return Integer.valueOf(tmpInt0 % tmpInt1);
			}
		}
		return null;
	}
}
