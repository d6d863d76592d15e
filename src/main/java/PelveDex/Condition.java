package PelveDex;

/**
 * A condition of a WHERE clause: a comparison, or conditions joined by AND or OR.
 */
public abstract class Condition extends Expression
{
}
