package PelveDex;

import java.util.ArrayList;

/**
 * The parameters bound to the markers (@p1, ...) of a statement.
 */
public class QueryContext extends ArrayList<QueryParam>
{
}
