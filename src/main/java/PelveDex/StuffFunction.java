/*
 * SQL STUFF: removes len characters from a 1-based start position and inserts another string
 * there.
 */
package PelveDex;

import java.sql.Types;

public class StuffFunction extends BaseFunction {


	public StuffFunction()
	{
		super("STUFF", Types.VARCHAR, 4, 4);
	}


	@Override
	public Object evaluate(FunctionContext ctx, Object args[])
		throws Exception
	{
		checkArgs(args);
		if(isNull(args[0]) )
		{
			return null;
		} else
		{
			String strFirst = StuffFunction.converter.asString(args[0], null);
			String strInsert = StuffFunction.converter.asString(args[3], null);
			int start=0;
			int len=0;
			// A start or length that isn't an integer is reported as a localized Function error
			// instead of the converter's own exception.
			try
			{
				start = StuffFunction.converter.asInt(args[1], 0) - 1; // SQL substr starts from 1 not 0
			} catch(Exception e) {
				throw ExceptionFactory.create("Function", ExceptionFactory.localize("You must specify an integer for the start position."), new Object[0]);
			}
			try {
				len = StuffFunction.converter.asInt(args[2], 0);
			} catch(Exception e){
				throw ExceptionFactory.create("Function", ExceptionFactory.localize("You must specify an integer for the length."), new Object[0]);
			}
			// A start outside the string or a negative length gives null. A length past the end
			// deletes to the end: STUFF('abcdef', 2, 3, 'XY') gives 'aXYef', and length 10 gives
			// 'aXY'.
			if(start<0 || start >= strFirst.length() || len < 0)
			{
				return null;
			}
			return strFirst.substring(0, start) + strInsert + strFirst.substring(Math.min(strFirst.length(), start+len));
		}
	}

}
