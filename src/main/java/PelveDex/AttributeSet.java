package PelveDex;

/**
 * Named text values in the order they were first set, such as the settings of a context or the
 * attributes of a script element; names are looked up ignoring case.
 */
public class AttributeSet extends FilterContext
{
}
