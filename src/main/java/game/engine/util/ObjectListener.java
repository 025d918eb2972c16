package game.engine.util;

/**
 * Told by an ObjectManager of every object that is added to it or removed from it.
 */
public interface ObjectListener<T> {

	/**
	 * Called after the object is already in every index it belongs to.
	 */
	void onAdd(T object);

	/**
	 * Called after the object is gone from every index.
	 */
	void onRemove(T object);
}
