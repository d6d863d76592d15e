package PelveDex;

/**
 * The query text a user gave, as a QueryParser receives it.
 */
public class UserQuery
{
}
