package game.engine.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of objects that tells its listeners of every add and remove. Objects can be looked
 * up by class, subclasses included; the classes given to installTypeMapping keep an index of their
 * own, any other class is looked up by going through all objects.
 */
public class ObjectManager<T> {

	private final List<T> objects;
	private final Map<Class<?>, List<T>> typeMappings;
	private final List<ObjectListener<T>> listeners;

	public ObjectManager(Class<T> type) {
		this.objects = new ArrayList<T>();
		this.typeMappings = new HashMap<Class<?>, List<T>>();
		// The base type maps to the list of all objects, so the loop in add fills it like any
		// other index.
		this.typeMappings.put(type, objects);
		this.listeners = new ArrayList<ObjectListener<T>>();
	}

	public void installTypeMapping(Class<? extends T> type) {
		// The new index starts with the matching objects already held, found by one scan.
		typeMappings.put(type, new ArrayList<T>(get(type)));
	}

	public void addListener(ObjectListener<T> listener) {
		listeners.add(listener);
	}

	public void add(T object) {
		// Nothing stops adding the same object twice; it is then listed twice in each matching
		// index.
		for (Map.Entry<Class<?>, List<T>> mapping : typeMappings.entrySet()) {
			if (mapping.getKey().isInstance(object)) {
				mapping.getValue().add(object);
			}
		}
		for (ObjectListener<T> listener : listeners) {
			listener.onAdd(object);
		}
	}

	/**
	 * Does nothing for an object that is not here, so listeners hear of each removal once.
	 */
	public void remove(T object) {
		// Checked against the list of all objects, so an absent object reaches no listener.
		if (!objects.contains(object)) {
			return;
		}
		for (List<T> mapped : typeMappings.values()) {
			// List.remove drops only the first equal entry.
			mapped.remove(object);
		}
		for (ObjectListener<T> listener : listeners) {
			listener.onRemove(object);
		}
	}

	/**
	 * A copy of all objects, which the caller may sort or keep looping over while objects are added
	 * and removed.
	 */
	public List<T> get() {
		return new ArrayList<T>(objects);
	}

	/**
	 * Returns a new list in the order the objects were added.
	 */
	public <S extends T> List<S> get(Class<S> type) {
		List<S> found = new ArrayList<S>();
		// A class without an index falls back to scanning all objects; isInstance filters either
		// way.
		for (T object : typeMappings.getOrDefault(type, objects)) {
			if (type.isInstance(object)) {
				found.add(type.cast(object));
			}
		}
		return found;
	}

	/**
	 * @return the first object of the class, or null when there is none
	 */
	public <S extends T> S getOne(Class<S> type) {
		for (T object : typeMappings.getOrDefault(type, objects)) {
			if (type.isInstance(object)) {
				return type.cast(object);
			}
		}
		return null;
	}

	public int size() {
		return objects.size();
	}
}
