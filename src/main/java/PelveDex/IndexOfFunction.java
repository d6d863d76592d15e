/*
 * Implements INDEXOF with two or three arguments and returns the formatter's position as an
 * integer, or null when either of the first two arguments is null.
 */
package PelveDex;

import java.sql.Types;

public class IndexOfFunction extends BaseFunction
{
	private static final StringFormatter formatter = new StringFormatter();
	
	
	public IndexOfFunction()
	{
		super("INDEXOF", Types.INTEGER, 2, 3);
	}
	
	
	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		if(!isNull(args[0]) && !isNull(args[1])) {
			String text = DataConverter.asString(args[0], null);
			
			String position;
			if( args.length == 2 )
			{
				position = formatter.indexOf(text, new String[]{DataConverter.asString(args[1], null)});
			}
			else
			{
				position = formatter.indexOf(text, new String[]{DataConverter.asString(args[1], null), DataConverter.asString(args[2], null)});
			}
			// The formatter returns the position as text, and -1 is passed as the default for the
			// int conversion.
			return DataConverter.asInt(position, -1);
		}
		return null;
	}
}
