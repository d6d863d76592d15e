package PelveDex;

/**
 * The base of configurations; a configuration can be cloned.
 */
public class ConfigBase implements Cloneable
{
}
