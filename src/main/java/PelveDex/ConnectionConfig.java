package PelveDex;

/**
 * The connection an execution context carries as its "connection" attribute.
 */
public class ConnectionConfig extends ConnectionProperties
{
}
