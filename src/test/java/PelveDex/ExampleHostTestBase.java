package PelveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs statements through the example host as its start command does, each test reading its test
 * file from the first block.
 */
public abstract class ExampleHostTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void restartBlocks()
	{
		HttpOfflineTestReader.resetDataCounter();
	}

	protected List<String> run(String connection, String statement) throws Exception
	{
		return ExampleHost.run(new GraphConnection(connection), statement);
	}

	/**
	 * Each case is a connection string, a statement and the message of the ApiException it must end in.
	 */
	protected void assertEachFails(String[][] cases) throws Exception
	{
		for (String[] c : cases) {
			try {
				run(c[0], c[1]);
				fail(c[1]);
			} catch (ApiException e) {
				assertEquals(c[2], e.getMessage());
			}
		}
	}
}
