package PelveDex;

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

	protected static List<String> run(String connection, String statement) throws Exception
	{
		return ExampleHost.run(new GraphConnection(connection), statement);
	}
}
