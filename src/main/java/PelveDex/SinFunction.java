/*
 * Implements SIN over one argument: a null argument gives null, otherwise its double value, read
 * in radians, goes to Math.sin.
 */
package PelveDex;

import java.sql.Types;

public class SinFunction extends BaseFunction{

	public SinFunction() {
		super("SIN", Types.DOUBLE,1,1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] params) throws Exception {
		checkArguments(params);
		
		if(isNull(params[0]))
			return null;
		
		return Math.sin(converter.toDouble(params[0],0.0));
	}

}
