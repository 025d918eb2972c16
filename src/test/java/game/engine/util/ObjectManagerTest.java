/*
 * Uses the hierarchy Thing, Rock, Moon and a listener that records each callback as text. The
 * tests check listener calls, subclass lookup with and without an installed index, and the copy
 * returned by get().
 */
package game.engine.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObjectManagerTest {

	static class Thing {
	}

	static class Rock extends Thing {
	}

	static class Moon extends Rock {
	}

	private final ObjectManager<Thing> things = new ObjectManager<Thing>(Thing.class);
	private final List<String> heard = new ArrayList<String>();

	ObjectManagerTest() {
		things.addListener(new ObjectListener<Thing>() {
			public void onAdd(Thing object) {
				heard.add("add " + object.getClass().getSimpleName());
			}

			public void onRemove(Thing object) {
				heard.add("remove " + object.getClass().getSimpleName());
			}
		});
	}

	@Test
	void listenersHearEachAddAndRemoveOnce() {
		Rock rock = new Rock();
		things.add(rock);
		things.remove(rock);
		// Neither the second removal nor a Moon that was never added reaches the listener.
		things.remove(rock);
		things.remove(new Moon());

		assertEquals(List.of("add Rock", "remove Rock"), heard);
		assertEquals(0, things.size());
		assertNull(things.getOne(Rock.class));
	}

	@Test
	void findsSubclassesOfInstalledAndOtherTypes() {
		Thing thing = new Thing();
		Rock rock = new Rock();
		things.add(thing);
		things.add(rock);
		// The new Rock index is filled from the objects already present, so it holds rock; moon is
		// added afterwards and goes into both lists.
		things.installTypeMapping(Rock.class);
		Moon moon = new Moon();
		things.add(moon);

		assertEquals(List.of(rock, moon), things.get(Rock.class));
		// Moon has no index, so this scans all objects in the order they were added.
		assertEquals(List.of(moon), things.get(Moon.class));
		assertEquals(List.of(thing, rock, moon), things.get(Thing.class));
		assertSame(moon, things.getOne(Moon.class));

		things.remove(rock);
		assertEquals(List.of(moon), things.get(Rock.class));
		assertSame(moon, things.getOne(Rock.class));
	}

	@Test
	void aCopyStaysValidWhileTheLoopAddsAndRemoves() {
		Rock first = new Rock();
		Rock second = new Rock();
		things.add(first);
		things.add(second);

		int visited = 0;
		// The loop walks a copy taken before it starts, so it visits both rocks even though second
		// is removed and a Moon is added on each pass; first plus the two Moons makes three Rocks.
		for (Thing thing : things.get()) {
			things.remove(second);
			things.add(new Moon());
			visited++;
		}

		assertEquals(2, visited);
		assertEquals(3, things.get(Rock.class).size());
		assertFalse(things.get().contains(second));
	}
}
