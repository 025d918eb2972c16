package game.engine.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the native libraries of an operating system from an archive on the classpath into a
 * folder and points LWJGL at that folder.
 */
public class LWJGLInstaller {

	private final File directory;
	private final Map<OperatingSystem, String> archives;

	public LWJGLInstaller(File directory) {
		this.directory = directory;
		this.archives = new EnumMap<OperatingSystem, String>(OperatingSystem.class);
	}

	public void setOperatingSystemArchive(OperatingSystem os, String archive) {
		archives.put(os, archive);
	}

	/**
	 * Must run before the window opens, since LWJGL reads the library path once.
	 */
	public void install(OperatingSystem os) throws LWJGLException {
		String archive = archives.get(os);
		// A system with no archive name and a name with no resource behind it give the same error.
		InputStream in = archive == null ? null : LWJGLInstaller.class.getResourceAsStream(archive);
		if (in == null) {
			throw new LWJGLException("There are no native libraries for " + os + ".");
		}
		try (ZipInputStream zip = new ZipInputStream(in)) {
			// Inside the try, so a folder that cannot be made, such as a plain file in its place,
			// becomes an LWJGLException.
			Files.createDirectories(directory.toPath());
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// Folder entries and manifest files are skipped; only the libraries are copied.
				if (!entry.isDirectory() && !entry.getName().startsWith("META-INF")) {
					// Entries are flattened to their file name, so all libraries land in the one
					// folder and a later entry with the same name replaces an earlier one.
					File library = new File(directory, new File(entry.getName()).getName());
					// Copies only the current entry, since ZipInputStream ends each entry's data
					// at its end.
					Files.copy(zip, library.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new LWJGLException("Could not unpack " + archive + " into " + directory + ": " + e, e);
		}
		// Set only after every file is unpacked, so a failed install leaves the property as it
		// was.
		System.setProperty("org.lwjgl.librarypath", directory.getAbsolutePath());
	}
}
