package PelveDex;

/**
 * The base of the value formatters.
 */
public abstract class BaseStringFunction implements Function
{
}
