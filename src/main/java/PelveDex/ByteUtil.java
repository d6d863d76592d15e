package PelveDex;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Encodes bytes as text bytes; format 8 is lowercase hexadecimal.
 */
public class ByteUtil
{
	public static byte[] encode(byte[] data, int format)
	{
		if (format != 8) {
			throw new IllegalArgumentException("Unsupported encoding format: " + format);
		}
		return HexFormat.of().formatHex(data).getBytes(StandardCharsets.US_ASCII);
	}
}
