package PelveDex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes text files.
 */
public final class FileHelper
{
	private FileHelper()
	{
	}

	/**
	 * Writes the text as UTF-8, creating or replacing the file (mode 2), without a byte-order mark.
	 */
	public static void writeText(FileContext ctx, String text, String path, int mode, boolean withBom) throws ApiException
	{
		try {
			Files.write(Paths.get(path), (withBom ? "\uFEFF" + text : text).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ApiException("", "Unable to write " + path + ": " + StringUtil.getErrorMessage(e), e);
		}
	}

	public static void saveText(FileContext ctx, String text, String path, int mode, boolean withBom) throws ApiException
	{
		writeText(ctx, text, path, mode, withBom);
	}
}
