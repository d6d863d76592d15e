package PelveDex;

/**
 * The database session a kept table is used in.
 */
public class DbSession
{
}
