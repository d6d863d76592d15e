/*
 * Rewrite rule that replaces a UTC_TIMESTAMP function column with SYSUTCDATETIME, keeping its
 * alias and arguments.
 */
package PelveDex;

final class UtcTimestampRewriter implements SqlRewriteRule
{
	@Override
	public Expression rewrite( ColumnRef source ) throws Exception
	{

		if ( false == StringUtil.equalsIgnoreCase( "UTC_TIMESTAMP", source.getName() ) )
			return source;

		FunctionColumn src = ( FunctionColumn ) source;

		FunctionColumn dest;
		if( source.hasAlias() )
		{
			dest = new FunctionColumn( "SYSUTCDATETIME", src.getAlias(), src.getArguments() );
		}
		else
		{
			dest = new FunctionColumn( "SYSUTCDATETIME", src.getArguments() );
		}

		return dest;
	}

	@Override
	public boolean matches( ColumnRef source )
	{
		if ( !( source instanceof FunctionColumn ) )
			return false;
		FunctionColumn col = ( FunctionColumn ) source;
		// Only a FunctionColumn named UTC_TIMESTAMP, in any letter case, with no arguments, is
		// accepted for rewriting.
		return StringUtil.equalsIgnoreCase( "UTC_TIMESTAMP", col.getName() ) && ( 0 == col.getArguments().size() );
	}
}
