package PelveDex;

/**
 * ElGamal key parameters as unsigned big-endian bytes: modulus p, generator g, public y, private x.
 */
public class ElGamalKeyData
{
	public byte[] p;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
