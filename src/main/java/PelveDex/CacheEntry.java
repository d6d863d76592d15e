package PelveDex;

/**
 * An entry of a ResultCache.
 */
public class CacheEntry
{
}
