/*
 * Calls LicenseActivation.execute with inputs placed in an OperationContext and checks the exact
 * ApiException message for each invalid input set. One test starts a separate Java process from
 * the stubs folder, points the JVM's HTTPS proxy properties at the port it prints, and expects the
 * download to fail with nothing written to the target folder. The proxy properties are
 * process-wide, so they are cleared in a finally block.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseActivationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static OperationContext inputs(String... pairs)
	{
		// Arguments are read as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		FilterContext inputs = new FilterContext();
		for (int i = 0; i < pairs.length; i += 2) {
			inputs.add(pairs[i], pairs[i + 1]);
		}
		// Only the inputs are supplied; the other two context arguments stay null.
		return new OperationContext(null, inputs, null);
	}

	private static void assertActivationFails(String message, OperationContext context)
	{
		ApiException e = assertThrows(ApiException.class, () -> new LicenseActivation().execute(context));
		assertEquals(message, e.getMessage());
	}

	@Test
	public void activationThroughTheRefusingStandInEndsInTheDownloadError() throws Exception
	{
		// Runs the single-file source with the current JVM; merging stderr into stdout makes the
		// first line read its listening line.
		Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicenseServerStandIn.java")
				.redirectErrorStream(true).start();
		try {
			// Blocks until the child prints a line; the port is the text after the last ':'.
			String listening = new BufferedReader(new InputStreamReader(proxy.getInputStream())).readLine();
			// These system properties affect every HTTPS connection in the JVM until they are
			// cleared.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", listening.substring(listening.lastIndexOf(':') + 1));
			File dir = tmp.newFolder();
			assertActivationFails("Unable to download trial license file: Unable to tunnel through proxy. Proxy returns \"HTTP/1.1 403 Forbidden\"",
					inputs("Name", "Jane Doe", "Email", "jane@example.com", "FileLocation", dir.getPath()));
			// A failed download leaves the folder empty.
			assertEquals(0, dir.list().length);
		}
		finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			// Ends the child process so it does not outlive the test.
			proxy.destroy();
		}
	}

	@Test
	public void eachMissingOrWrongInputHasItsOwnError() throws Exception
	{
		String dir = tmp.getRoot().getPath();
		String missing = new File(dir, "none").getPath();
		// With a ProductKey, Name and Email are not checked, while FileLocation still is.
		assertActivationFails("The 'Name' is required.", inputs("Email", "jane@example.com", "FileLocation", dir));
		assertActivationFails("The 'Email' is required.", inputs("Name", "Jane Doe", "FileLocation", dir));
		assertActivationFails("The 'FileLocation' is required.", inputs("ProductKey", "ABCD-1234"));
		// The missing path is quoted at the end of the message.
		assertActivationFails("The location doesn't exist. '" + missing + "'", inputs("ProductKey", "ABCD-1234", "FileLocation", missing));
		// A path to an existing file, not a folder, gives its own error.
		assertActivationFails("The FileLocation should be a directory name.",
				inputs("ProductKey", "ABCD-1234", "FileLocation", tmp.newFile().getPath()));
	}
}
