package PelveDex;

import java.util.ArrayList;

/**
 * The columns of a statement: select list, SET list or column definitions.
 */
public class ColumnList<T> extends ArrayList<T>
{
}
