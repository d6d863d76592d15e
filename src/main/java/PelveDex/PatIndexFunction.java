/*
 * SQL PATINDEX. It returns the 1-based position of the first match of a LIKE-style pattern in a
 * string, or 0 when there is no match. The pattern must start or end with %: an edge % is dropped
 * or turned into a regex anchor, and each _ becomes a regex dot. All other characters go into the
 * regex unchanged.
 */
package PelveDex;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatIndexFunction extends BaseFunction {


	public PatIndexFunction()
	{
		super("PATINDEX", Types.INTEGER, 2, 2);
	}

 @Override
 public Object evaluate(FunctionContext ctx, Object args[]) throws Exception {
        // An empty pattern yields null, as does a null one or a null expression.
        checkArgs(args);

        if (isNull(args[0]))
            return null;

        if (converter.asString(args[0], null).length() <= 0 || isNull(args[1]))
            return null;

        String pat = converter.asString(args[0], null);
        boolean startPer = false;

        if (pat.startsWith("%"))
            startPer = true;

        boolean endPer = false;

        if (pat.endsWith("%"))
            endPer = true;

        // For example, '%ab_' becomes ab.$, 'ab%' becomes ^ab and '%ab%' becomes ab. A pattern
        // with % at neither end returns 0 without searching.
        if (startPer && endPer)
            pat = pat.substring(1, pat.length() - 1);
        else if (startPer && !endPer)
            pat = pat.substring(1) + "$";
        else if (!startPer && endPer)
            pat = "^" + pat.substring(0, pat.length() - 1);
        else
            return 0;

        StringBuffer regex = new StringBuffer();
        for(int ii = 0; ii < pat.length(); ++ii)
        {
            char c = pat.charAt(ii);
            if (c == '_')
                regex.append(".");
            else
                regex.append(c);

        }

        Pattern p = Pattern.compile(regex.toString());

        Matcher m = p.matcher(converter.asString(args[1], null));

        if (m.find())
        {
           return m.start() + 1;
        }
        else
        {
            return 0;
        }
    }


}
