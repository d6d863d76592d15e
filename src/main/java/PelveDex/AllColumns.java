package PelveDex;

/**
 * The * of SELECT *.
 */
public class AllColumns extends ColumnRef
{
	public AllColumns()
	{
		super("*");
	}
}
