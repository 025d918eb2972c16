package game.engine.loader;

/**
 * String properties that can also be read as numbers. An array is stored as one value whose
 * numbers are separated by commas, such as a colour "1, 0.5, 0, 1".
 */
public class PropertyStore extends AssetStore<String> {

	private static final String ARRAY_SEPARATOR = ",";

	public int getInt(String key, int def) {
		String value = get(key);
		// Surrounding spaces are trimmed; text that is not an integer throws
		// NumberFormatException.
		return value == null ? def : Integer.parseInt(value.trim());
	}

	public float getFloat(String key) {
		// No default: a missing key throws NullPointerException.
		return Float.parseFloat(get(key));
	}

	public float[] getFloatArray(String key, float... def) {
		String value = get(key);
		if (value == null) {
			return def;
		}
		String[] parts = value.split(ARRAY_SEPARATOR);
		float[] array = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Float.parseFloat ignores surrounding spaces, so "0, 0.5,1 ,0.25" parses without
			// trimming.
			array[i] = Float.parseFloat(parts[i]);
		}
		return array;
	}
}
