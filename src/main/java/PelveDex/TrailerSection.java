package PelveDex;

/**
 * The third part of a three-part SEQUENCE (the signature of a certificate), kept opaque.
 */
class TrailerSection extends DerField
{
}
