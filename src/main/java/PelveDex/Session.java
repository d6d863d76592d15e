package PelveDex;

/**
 * The session an ActionHandler handles a request in.
 */
public class Session
{
}
