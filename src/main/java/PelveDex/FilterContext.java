package PelveDex;

/**
 * The request parameters handed between executors, signers and the HTTP layer.
 */
public class FilterContext extends ParameterSet
{
}
