package PelveDex;

/**
 * The OBJECT IDENTIFIER naming the type of an attribute.
 */
class AttributeTypeElement extends TaggedObject
{
	public AttributeTypeElement()
	{
		tag = 6;
	}
}
