package PelveDex;

/**
 * A plain table field with the value an INSERT or UPDATE gives it.
 */
public class FieldRef extends ColumnRef
{
	public FieldRef(String name, Expression value)
	{
		super(name, value);
	}
}
