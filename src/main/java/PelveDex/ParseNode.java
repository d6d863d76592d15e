package PelveDex;

/**
 * A node of a parse, held by NodeList.
 */
class ParseNode
{
}
