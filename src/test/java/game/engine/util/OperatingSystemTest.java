/*
 * Sets os.name to sample values and checks the system each maps to; nullValues turns none into
 * null, so FreeBSD expects no match.
 */
package game.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class OperatingSystemTest {

	private final String osName = System.getProperty("os.name");

	@AfterEach
	void restore() {
		// os.name is JVM-wide, so it is put back for every other test.
		System.setProperty("os.name", osName);
	}

	@ParameterizedTest
	@CsvSource(nullValues = "none", value = {
		"Windows 10, windows", "Linux, linux", "Mac OS X, macosx", "SunOS, solaris", "FreeBSD, none"})
	void tellsTheSystemFromItsName(String name, OperatingSystem expected) {
		System.setProperty("os.name", name);
		assertEquals(expected, OperatingSystem.getCurrentOperatingSystem());
	}
}
