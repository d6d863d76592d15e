package PelveDex;

public class IndexOfFunction extends BaseFunction
{
	private static final StringFormatter formatter = new StringFormatter();
	
	
	public IndexOfFunction()
	{
		super("INDEXOF", 4, 2, 3);
	}
	
	
	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		if(!isNull(args[0]) && !isNull(args[1])) {
			String searchFor = DataConverter.asString(args[0], (String)null);
			
			String formatValue;
			if( args.length == 2 )
			{
				formatValue = formatter.indexOf(searchFor, new String[]{DataConverter.asString(args[1], (String)null)});
			}
			else
			{
				formatValue = formatter.indexOf(searchFor, new String[]{DataConverter.asString(args[1], (String)null), DataConverter.asString(args[2], (String)null)});
			}
			return DataConverter.asInt(formatValue, -1);
		}
		return null;
	}
}
