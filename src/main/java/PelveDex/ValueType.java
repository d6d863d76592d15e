package PelveDex;

/**
 * The type of a constant value.
 */
public enum ValueType
{
	NULL, STRING, DATETIME
}
