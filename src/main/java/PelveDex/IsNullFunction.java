package PelveDex;

/**
 * The Function for processing the 'ISNULL', returning the {@link Object} representation of the value.
 * 
 */
class IsNullFunction extends BaseFunction{

	private boolean strict;
	
	public IsNullFunction() {
		this(false);
	}
	
	public IsNullFunction(boolean strict) {
		super("ISNULL", -99,2,2);
		this.strict=strict;
	}
	
	@Override
	public Object evaluate(FunctionContext context,Object[] params) throws Exception {
		checkArguments(params);
		Object retVal=null;
		
		// Null and empty text both count as missing, so ISNULL('', x) returns x.
		if(params[0]==null || converter.toText(params[0], null).length()<=0){
			//evaluate isnull here.
			retVal=params[1];
		}else{
			retVal=params[0];
		}
		
		CollationInfo collation=context.getCollation();
		// When a collation is set, the chosen value is passed through it.
		if(collation!=null){
			return converter.applyCollation(retVal, collation.locale, collation.options, null);
		}
		
		return retVal;
	}
	
	@Override
	public boolean isStrict(){
		return this.strict;
	}
}
