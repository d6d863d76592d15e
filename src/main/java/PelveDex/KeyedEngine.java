package PelveDex;

/**
 * An engine that takes its key as raw bytes.
 */
public interface KeyedEngine
{
	void setKeyBytes(byte[] key) throws CryptoException;
}
