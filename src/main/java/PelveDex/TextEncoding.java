/*
 * Wraps a Charset so byte arrays can be turned into text; UTF8 is one shared instance, and forName
 * looks a charset up by its name.
 */
package PelveDex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character encoding that turns bytes into text.
 */
public final class TextEncoding
{
	public static final TextEncoding UTF8 = new TextEncoding(StandardCharsets.UTF_8);

	private final Charset charset;

	public TextEncoding(Charset charset)
	{
		this.charset = charset;
	}

	public static TextEncoding forName(String name)
	{
		return new TextEncoding(Charset.forName(name));
	}

	public String decode(byte[] bytes)
	{
		return new String(bytes, this.charset);
	}
}
