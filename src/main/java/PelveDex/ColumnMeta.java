package PelveDex;

/**
 * Describes a column of a result.
 */
public interface ColumnMeta
{
}
