package game.engine.loader;

import java.util.HashMap;
import java.util.Map;

/**
 * Assets of one kind, each stored under a name.
 */
public class AssetStore<T> {

	private final Map<String, T> assets = new HashMap<String, T>();

	public void add(String name, T asset) {
		// Adding under a name already used replaces the earlier asset.
		assets.put(name, asset);
	}

	/**
	 * @return the asset, or null when no asset has the name
	 */
	public T get(String name) {
		return assets.get(name);
	}

	public T get(String name, T def) {
		// The default is used only when the name is absent; a name stored with null still yields
		// null.
		return assets.getOrDefault(name, def);
	}

	public boolean contains(String name) {
		return assets.containsKey(name);
	}

	public boolean isEmpty() {
		return assets.isEmpty();
	}
}
