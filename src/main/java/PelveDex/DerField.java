package PelveDex;

/**
 * An opaque DER element: decodes any tag and length and writes the same bytes back.
 */
class DerField extends TaggedObject
{
}
