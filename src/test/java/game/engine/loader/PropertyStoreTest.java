/*
 * Checks that PropertyStore parses ints, floats and comma-separated colours, and falls back to the
 * defaults for missing keys.
 */
package game.engine.loader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PropertyStoreTest {

	private final PropertyStore properties = new PropertyStore();

	@Test
	void parsesNumbersAndColours() {
		properties.add("padding", "12");
		properties.add("width", "140.5");
		// Spaces around the commas are allowed, because Float.parseFloat ignores leading and
		// trailing whitespace.
		properties.add("fillcolor", "0, 0.5,1 ,0.25");

		// The default of 10 is ignored because the key is set.
		assertEquals(12, properties.getInt("padding", 10));
		assertEquals(140.5f, properties.getFloat("width"));
		assertArrayEquals(new float[] {0f, 0.5f, 1f, 0.25f}, properties.getFloatArray("fillcolor", 1, 1, 1, 1));
	}

	@Test
	void missingPropertiesGiveTheDefaults() {
		assertNull(properties.get("introduction"));
		assertEquals("Introduction", properties.get("introduction", "Introduction"));
		assertEquals(10, properties.getInt("padding", 10));
		assertArrayEquals(new float[] {0f, 0f, 0f, 1f}, properties.getFloatArray("textcolor", 0, 0, 0, 1));
		// getFloat has no default, so a missing key passes null to Float.parseFloat, which throws
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> properties.getFloat("width"));
	}
}
