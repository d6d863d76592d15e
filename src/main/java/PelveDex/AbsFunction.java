package PelveDex;

/**
 * The Function for processing the 'abs' returning result.
 * 
 */
public class AbsFunction extends BaseStringFunction implements Function{

	@Override
	public String evaluate(String cellValue, String[] functionParams)
			throws ApiException {
		// A cell value that cannot be parsed counts as 0.
		return StringUtil.formatNumber(Math.abs(StringUtil.parseDouble(cellValue, 0.0)));
	}

}
