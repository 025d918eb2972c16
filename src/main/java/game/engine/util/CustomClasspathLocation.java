package game.engine.util;

import java.io.InputStream;
import java.net.URL;

import org.newdawn.slick.util.ResourceLocation;

/**
 * Lets Slick find resources on the classpath by absolute paths such as "/assets/...", which its
 * own classpath location refuses.
 */
public class CustomClasspathLocation implements ResourceLocation {

	public InputStream getResourceAsStream(String ref) {
		// Class.getResourceAsStream treats a leading slash as the classpath root; a name without
		// one resolves against this class's package.
		return CustomClasspathLocation.class.getResourceAsStream(ref);
	}

	public URL getResource(String ref) {
		return CustomClasspathLocation.class.getResource(ref);
	}
}
