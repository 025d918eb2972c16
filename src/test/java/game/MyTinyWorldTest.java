/*
 * Drives the real game by stepping its frames by hand, so the game time that passes is fixed
 * rather than set by the clock. It checks the title state, enters the game state, runs about six
 * seconds, reads the private world by reflection to find the expected entities, then deals fatal
 * damage to the player planet and expects the game-over state.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.engine.util.ObjectManager;
import game.entities.BlackHole;
import game.entities.Entity;
import game.entities.Flare;
import game.entities.HudEntity;
import game.entities.MeteoriteBig;
import game.entities.Moon;
import game.entities.Planet;
import game.entities.PlayerPlanet;
import game.entities.Sun;
import game.entities.TutorialEntity;
import game.world.GameWorld;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.Display;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.ResourceLoader;

/**
 * Runs the game in its own window, frame by frame at 60 frames a second of game time.
 */
class MyTinyWorldTest {

	/**
	 * Exposes AppGameContainer's protected setup and updateAndRender, so the test drives each
	 * frame itself instead of calling start, which runs its own loop until the window closes.
	 */
	private static class Frames extends AppGameContainer {
		Frames(MyTinyWorld game) throws SlickException {
			super(game, 800, 600, false);
			// Keeps rendering even while the test window lacks focus.
			setAlwaysRender(true);
		}

		void open() throws SlickException {
			setup();
		}

		void run(int frames) throws SlickException {
			for (int i = 0; i < frames; i++) {
				// Each frame passes a fixed 16 ms, so 6 * 60 frames make 5760 ms of game time;
				// Display.update swaps the buffers and processes the window's messages.
				updateAndRender(16);
				Display.update();
			}
		}
	}

	@Test
	void startsOnTheTitleThenPlaysUntilThePlanetIsDestroyed() throws Exception {
		MyTinyWorld game = new MyTinyWorld();
		Frames frames = new Frames(game);
		frames.open();
		try {
			assertTrue(ResourceLoader.resourceExists("/assets/graphics/default_particle.png"));
			frames.run(10);
			assertEquals(MyTinyWorldState.title.ordinal(), game.getCurrentStateID());

			// as Start on the title menu does
			MyTinyWorldGame play = (MyTinyWorldGame) game.getState(MyTinyWorldState.game.ordinal());
			play.init(frames, game);
			game.enterState(MyTinyWorldState.game.ordinal());
			frames.run(6 * 60);
			assertEquals(MyTinyWorldState.game.ordinal(), game.getCurrentStateID());

			// Reflection ties the test to the private field's name; if the field is renamed,
			// getDeclaredField throws NoSuchFieldException.
			Field worldField = MyTinyWorldGame.class.getDeclaredField("world");
			worldField.setAccessible(true);
			GameWorld world = (GameWorld) worldField.get(play);
			ObjectManager<Entity> entities = world.getEntities();
			for (Class<? extends Entity> type : new Class[] {Sun.class, PlayerPlanet.class, HudEntity.class,
					TutorialEntity.class, Moon.class, Flare.class, MeteoriteBig.class, BlackHole.class}) {
				assertNotNull(entities.getOne(type), type.getSimpleName());
			}
			// get matches by isInstance, so subclasses of Planet are counted as well.
			assertTrue(entities.get(Planet.class).size() > 1, "spawned planets");

			PlayerPlanet player = entities.getOne(PlayerPlanet.class);
			player.applyDamage(Float.MAX_VALUE, world);
			frames.run(2);
			assertEquals(MyTinyWorldState.gameover.ordinal(), game.getCurrentStateID());
		} finally {
			frames.destroy();
		}
	}
}
