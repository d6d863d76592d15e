package PelveDex;

/**
 * The operator joining two conditions.
 */
public enum LogicalOperator
{
	And, Or
}
