/*
 * Tests ZipItProperty lookups: numbered entries split on semicolons, a missing key that throws,
 * and the LOGTYPE switch.
 */
package zipit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZipItPropertyTest {

	@Test
	public void entriesAreSplitBySemicolon() throws Exception {
		ZipItProperty property = ZipItProperty.getInstance();
		String port = property.getProperty("PORT_NUM");
		// Appending a second entry makes PORT_NUM hold two ports; getServerPort counts from 1.
		property.prop.setProperty("PORT_NUM", port + ";28409");
		try {
			assertEquals(28409, property.getServerPort(2));
			assertEquals(Integer.parseInt(port), property.getServerPort(1));
		} finally {
			property.prop.setProperty("PORT_NUM", port);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingKeyThrows() throws Exception {
		ZipItProperty.getInstance().getProperty("NO_SUCH_KEY");
	}

	@Test
	public void logIsOnOnlyForTest() throws Exception {
		ZipItProperty property = ZipItProperty.getInstance();
		String type = property.getProperty("LOGTYPE");
		try {
			property.prop.setProperty("LOGTYPE", "TEST");
			assertTrue(property.getLog());
			property.prop.setProperty("LOGTYPE", "RUN");
			assertFalse(property.getLog());
			// The match is case-sensitive, so lowercase test turns logging off.
			property.prop.setProperty("LOGTYPE", "test");
			assertFalse(property.getLog());
		} finally {
			property.prop.setProperty("LOGTYPE", type);
		}
	}
}
