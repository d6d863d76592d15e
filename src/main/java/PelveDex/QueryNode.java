package PelveDex;

/**
 * A node of a parsed statement that carries options such as offset.
 */
public interface QueryNode
{
	String getOption(String name);
}
