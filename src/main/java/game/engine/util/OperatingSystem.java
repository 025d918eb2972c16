package game.engine.util;

/**
 * The operating systems that native libraries can be installed for.
 */
public enum OperatingSystem {
	/**
	 * Lower-case names, which is how name() and the install error message print them.
	 */
	windows, linux, macosx, solaris;

	/**
	 * @return the running system as told by os.name, or null when it is none of these
	 */
	public static OperatingSystem getCurrentOperatingSystem() {
		// Lower-cased so names such as "Windows 10" or "Mac OS X" match; an unset os.name matches
		// none and gives null.
		String name = System.getProperty("os.name", "").toLowerCase();
		if (name.startsWith("windows")) {
			return windows;
		} else if (name.startsWith("linux")) {
			return linux;
		} else if (name.startsWith("mac")) {
			return macosx;
		} else if (name.startsWith("sunos") || name.startsWith("solaris")) {
			return solaris;
		}
		return null;
	}
}
