package PelveDex;

/**
 * The first part of a three-part SEQUENCE (the to-be-signed part of a certificate), kept opaque.
 */
class HeaderSection extends DerField
{
}
