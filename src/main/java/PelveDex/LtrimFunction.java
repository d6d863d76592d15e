package PelveDex;

public class LtrimFunction extends BaseFunction {

	public LtrimFunction() {
		super("LTRIM", 12,1,1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] params)throws Exception {
		checkArguments(params);
		return StringUtil.trimStart(converter.toText(params[0], (String)null));
	}

}
