package PelveDex;

/**
 * HMAC-SHA256 of data under a key, as the Graph API's appsecret_proof needs.
 */
public class HmacUtil
{
	public static byte[] hmac(byte[] data, byte[] key) throws Exception
	{
		HmacEngine engine = new HmacEngine("hmacsha256");
		engine.setKey(key);
		return engine.digest(data);
	}
}
