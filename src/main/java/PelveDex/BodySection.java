package PelveDex;

/**
 * The second part of a three-part SEQUENCE (the signature algorithm of a certificate), kept opaque.
 */
class BodySection extends DerField
{
}
