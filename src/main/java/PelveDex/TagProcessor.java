package PelveDex;

/**
 * A processor that hands out the authentication tag after encrypting and takes it before decrypting.
 */
public interface TagProcessor
{
	byte[] getTag();

	void setTag(byte[] tag);
}
