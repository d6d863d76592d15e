package PelveDex;

/**
 * One value of an attribute, of any type, kept opaque.
 */
class AttributeValue extends DerField
{
}
