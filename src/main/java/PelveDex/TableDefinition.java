package PelveDex;

import java.util.List;

/**
 * The table-level information of a script: its name, description and the attributes of its info
 * element (such as other:entityidentifier and other:isprebuiltreport).
 */
public class TableDefinition
{
	private final String name;
	private final String description;
	private final AttributeSet attributes = new AttributeSet();

	/**
	 * attributes holds names and values in turn.
	 */
	public TableDefinition(String catalog, String schema, String name, String tableType, String label, String description, boolean hidden, List<String> attributes)
	{
		this.name = name;
		this.description = description;
		for (int i = 0; i + 1 < attributes.size(); i += 2) {
			this.attributes.set(attributes.get(i), attributes.get(i + 1));
		}
	}

	/**
	 * The attribute of that name, ignoring case, or null.
	 */
	public String getAttribute(String name)
	{
		return attributes.get(name);
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String[] getAttributeNames()
	{
		return attributes.getNames();
	}
}
