/*
 * Checks the embedded script registry: 38 schema names, 31 ending in .RSD and 7 in .RSB. Lookups
 * ignore case, an empty or null name returns null, and an unregistered provider name yields a
 * registry with no schemas instead of null.
 */
package PelveDex;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class SchemaRegistryTest
{
	@Test
	public void listsAndFindsTheEmbeddedFacebookScripts() throws Exception
	{
		SchemaRegistry registry = SchemaRegistry.forFacebook();
		String[] names = registry.listSchemaNames();
		assertEquals(38, names.length);
		assertEquals(31, Arrays.stream(names).filter(n -> n.endsWith(".RSD")).count());
		assertEquals(7, Arrays.stream(names).filter(n -> n.endsWith(".RSB")).count());

		assertTrue(registry.getSchema("posts.rsd").contains("rsb:info title=\"Posts\""));
		assertTrue(registry.hasSchema("Posts.RSD"));
		assertNull(registry.getSchema(""));
		assertNull(registry.getSchema(null));
		assertFalse(registry.hasSchema("nothing.rsd"));

		assertTrue(SchemaRegistry.isRegistered("facebook"));
		assertFalse(SchemaRegistry.isRegistered("Other"));
		assertEquals(0, SchemaRegistry.forName("Other").listSchemaNames().length);
	}
}
