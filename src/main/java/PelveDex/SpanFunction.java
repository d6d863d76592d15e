package PelveDex;

public class SpanFunction extends BaseStringFunction implements Function
{
//	SPAN("SPAN"):
//    Apply tags to span a portion of input text for external CSS style control 
//
//    Parameters: 
//        1 : Style string
//
//    Examples: 
//    Xlf: SPAN( 'test', 'fontsize=+1')
//    Yield: <span style=fontsize=+1>test</span>

	@Override
	public String evaluate(String value, String[] aparams)
			throws ApiException
	{
		if (aparams.length < 1) {
			throw new ApiException(StringUtil.nameOf(this), "You must set one parameter.");
        }
		
		return "<span style=" + aparams[0]+">" + value + "</span>";
	}

}
