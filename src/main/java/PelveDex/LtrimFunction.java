/*
 * Implements LTRIM with a VARCHAR result: the argument is checked, converted to text and trimmed
 * at its start.
 */
package PelveDex;

import java.sql.Types;

public class LtrimFunction extends BaseFunction {

	public LtrimFunction() {
		super("LTRIM", Types.VARCHAR,1,1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] params)throws Exception {
		checkArguments(params);
		return StringUtil.trimStart(converter.toText(params[0], null));
	}

}
