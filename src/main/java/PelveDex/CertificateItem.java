package PelveDex;

/**
 * A certificate or an extended certificate, kept opaque.
 */
class CertificateItem extends DerField
{
}
