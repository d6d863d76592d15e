package PelveDex;

/**
 * A named element of a configuration.
 */
public class ElementNode
{
	private String name;

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public ElementNode clone()
	{
		ElementNode copy = new ElementNode();
		copy.name = this.name;
		return copy;
	}
}
