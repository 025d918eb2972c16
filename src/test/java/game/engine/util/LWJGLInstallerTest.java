/*
 * Installs the real native archives from the test classpath into JUnit temporary folders. install
 * sets a JVM-wide system property, so the value from before each test is kept and put back
 * afterwards.
 */
package game.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LWJGLInstallerTest {

	private static final String LIBRARY_PATH = "org.lwjgl.librarypath";
	private final String libraryPath = System.getProperty(LIBRARY_PATH);

	@TempDir
	File home;

	@AfterEach
	void restore() {
		// System.setProperty rejects a null value, so a property that was unset is cleared
		// instead.
		if (libraryPath == null) {
			System.clearProperty(LIBRARY_PATH);
		} else {
			System.setProperty(LIBRARY_PATH, libraryPath);
		}
	}

	/** Set up as MyTinyWorld does. */
	private LWJGLInstaller installer(File directory) {
		LWJGLInstaller installer = new LWJGLInstaller(directory);
		installer.setOperatingSystemArchive(OperatingSystem.linux, "/natives/linux_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.solaris, "/natives/solaris_natives.jar");
		return installer;
	}

	@Test
	void unpacksTheLinuxLibrariesAndPointsLwjglAtThem() throws LWJGLException {
		File gameDir = new File(home, "MyTinyWorld");
		installer(gameDir).install(OperatingSystem.linux);

		// Entries are copied under their bare file names, so the libraries sit directly in the
		// folder, which install creates.
		assertTrue(new File(gameDir, "liblwjgl.so").length() > 0);
		assertTrue(new File(gameDir, "libopenal.so").length() > 0);
		assertEquals(gameDir.getAbsolutePath(), System.getProperty(LIBRARY_PATH));
	}

	@Test
	void failsForASystemWithoutAnArchiveOrAFolderThatCannotBeWritten() throws IOException {
		// An archive name is registered for solaris, but the test expects no such resource, so it
		// gets the same error as windows, which has no archive registered.
		LWJGLException missing = assertThrows(LWJGLException.class,
				() -> installer(home).install(OperatingSystem.solaris));
		assertTrue(missing.getMessage().contains("solaris"));
		assertThrows(LWJGLException.class, () -> installer(home).install(OperatingSystem.windows));

		File notAFolder = new File(home, "file");
		assertTrue(notAFolder.createNewFile());
		// createDirectories fails on an existing regular file, and the IOException comes back
		// wrapped in an LWJGLException. The property is set only after unpacking, so here it stays
		// unchanged.
		assertThrows(LWJGLException.class, () -> installer(notAFolder).install(OperatingSystem.linux));
		assertEquals(libraryPath, System.getProperty(LIBRARY_PATH));
	}
}
