package PelveDex;

/**
 * The base of the classes that turn a parsed query into the filter parts of an API request.
 */
public abstract class BaseFilterBuilder
{
}
