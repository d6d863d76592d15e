package PelveDex;

/**
 * AES-GCM authenticated encryption in chunks; decrypt chooses the decrypting direction.
 */
public class AesGcmMode extends CipherMode
{
	public AesGcmMode(boolean decrypt)
	{
		this.engine = new AesGcmEngine();
		this.decryptMode = decrypt;
	}
}
