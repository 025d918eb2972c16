/*
 * Loads a Slick image from a classpath resource path, unflipped, with linear filtering.
 */
package game.engine.util;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

public class ImageUtil {
	
	public static Image load(String ref) throws SlickException {
		return new Image(ImageUtil.class.getResourceAsStream(ref), ref, false, Image.FILTER_LINEAR);
	}

}
