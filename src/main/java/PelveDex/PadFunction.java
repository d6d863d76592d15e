/*
 * Centers a cell value by padding both sides up to a target length, with a space as the default
 * pad character.
 */
package PelveDex;

/**
 * The Function for processing the 'pad' returning result.
 * 
 */
public class PadFunction extends BaseStringFunction implements Function{

	@Override
	public String evaluate(String cellValue, String[] functionParams) throws ApiException {
		if(functionParams.length < 1){
                        throw new ApiException(StringUtil.getClassName(this),"You must set one parameter.");
		}
		
		char padChar=' ';
		if(functionParams.length>1){
			padChar=functionParams[1].charAt(0);
		}
		String result=cellValue;
		long size=StringUtil.parseLong(functionParams[0], 0);
		if(cellValue.length()<size){
			String padding="";
			long rest=size-cellValue.length();
			for (int i = 0; i <rest/2; i++) {
				padding+=padChar;
			}
			// When the padding count is odd, the extra character goes on the left. Example: ab to
			// size 5 gives rest 3, so one pad goes on each side plus one more on the left, giving
			// "  ab ".
			result=padding+(rest-rest/2==rest/2?"":""+padChar)+result+padding;
		}
		return result;
	}

}
