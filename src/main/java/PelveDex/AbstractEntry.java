/*
 * Declares an abstract RowCursor subtype that adds no members.
 */
package PelveDex;

public abstract class AbstractEntry extends RowCursor
{
}
