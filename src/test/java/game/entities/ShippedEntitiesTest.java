package game.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.engine.loader.EntityLoader;
import game.world.GameWorld;

import org.jbox2d.collision.shapes.ShapeType;
import org.jbox2d.common.Vec2;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Builds every entity that the game creates from the shipped catalogues. Images need an OpenGL
 * context, so this opens a small window.
 */
class ShippedEntitiesTest {

	private static EntityLoader loader;
	private static GameWorld world;

	@BeforeAll
	static void load() throws LWJGLException {
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		loader = new EntityLoader("/assets/xml");
		world = new GameWorld(loader);
	}

	@AfterAll
	static void close() {
		Display.destroy();
	}

	/**
	 * Lists what each entity's class reads from its descriptor: its animations, bounding box, body,
	 * emitters and sounds (names separated by spaces, - for none).
	 */
	@ParameterizedTest
	@CsvSource({
		"particleprovider,   ParticleProvider,     -,                   false, false, suncollision_emitter,                  -",
		"sun,                Sun,                  sun_glow sun2 sun1,  true,  true,  suncollision_emitter,                  -",
		"playerplanet,       PlayerPlanet,         planet,              true,  true,  line_emitter,                          -",
		"planet,             Planet,               planet,              true,  true,  -,                                     -",
		"redplanet,          Planet,               planet,              true,  true,  -,                                     -",
		"greenplanet,        Planet,               planet,              true,  true,  -,                                     -",
		"moon,               Moon,                 default,             true,  true,  -,                                     laser",
		"meteoriteBig,       MeteoriteBig,         meteorite,           true,  true,  short_line_emitter,                    -",
		"meteoriteBigFrozen, MeteoriteBig,         meteorite,           true,  true,  short_line_emitter,                    -",
		"flare,              Flare,                -,                   true,  true,  flare_emitter,                         -",
		"blackhole,          BlackHole,            blackhole,           true,  true,  blackhole_emitter1 blackhole_emitter2, -",
		"blackholespawner,   BlackHoleSpawner,     -,                   false, false, warning_emitter,                       -",
		"collisionsound,     CollisionSoundEntity, -,                   false, false, -,                                     collision1 collision2",
		"hud,                HudEntity,            -,                   false, false, -,                                     -",
		"tutorial,           TutorialEntity,       -,                   false, false, -,                                     ping",
		"arenabounds,        ArenaBounds,          -,                   false, false, -,                                     -",
		"wavespawner,        WaveSpawner,          -,                   false, false, -,                                     -",
		"meteoritespawner,   MeteoriteSpawner,     -,                   false, false, -,                                     -",
		"moonspawner,        MoonSpawner,          -,                   false, false, -,                                     -",
		"planetspawner,      PlanetSpawner,        -,                   false, false, -,                                     -",
		"flarespawner,       FlareSpawner,         -,                   false, false, -,                                     -"})
	void buildsEachEntityWithWhatItsClassReads(String name, String type, String animations, boolean bounds,
			boolean body, String emitters, String sounds) {
		Entity entity = loader.create(name);

		assertEquals("game.entities." + type, entity.getClass().getName());
		for (String animation : names(animations)) {
			assertNotNull(entity.animations.get(animation), animation);
		}
		assertEquals(bounds, entity.getBounds() != null);
		for (String emitter : names(emitters)) {
			assertNotNull(entity.emitters.get(emitter), emitter);
		}
		for (String sound : names(sounds)) {
			assertNotNull(entity.audioMap.get(sound), sound);
		}
		world.getEntities().add(entity);
		assertEquals(body, entity.getBody() != null);
	}

	private static String[] names(String list) {
		return list.equals("-") ? new String[0] : list.split(" ");
	}

	@Test
	void theSunShootsFromTheRadiusOfACircle() {
		Sun sun = (Sun) loader.create("sun");
		world.getEntities().add(sun);
		assertEquals(ShapeType.CIRCLE, sun.getBody().getFixtureList().getShape().getType());
	}

	@Test
	void aMoonFlyingAlongsideThePlanetIsCaughtIntoOrbit() {
		GameWorld space = new GameWorld(loader);
		space.getEntities().add(loader.create("arenabounds"));
		Entity planet = loader.create("playerplanet");
		space.getEntities().add(planet);
		Moon moon = (Moon) loader.create("moon");
		moon.setPos(150, 0);
		space.getEntities().add(moon);
		planet.getBody().setLinearVelocity(new Vec2(2, 0));

		// as fast, but 45 degrees off
		moon.getBody().setLinearVelocity(new Vec2(1.5f, 1.5f));
		moon.update(16, space, null);
		assertFalse(moon.isInOrbit());
		assertEquals(new Vec2(2, 0), planet.getBody().getLinearVelocity());
		assertEquals(new Vec2(1.5f, 1.5f), moon.getBody().getLinearVelocity());

		moon.getBody().setLinearVelocity(new Vec2(2.5f, 0.5f));
		moon.update(16, space, null);
		assertSame(planet, moon.getOrbitTarget());
	}

	@Test
	void theTutorialHasATextForEachStep() {
		Entity tutorial = loader.create("tutorial");
		int steps = tutorial.propertyMap.getInt("steps", 0);
		assertTrue(steps > 0);
		for (int i = 1; i <= steps; i++) {
			assertNotNull(tutorial.propertyMap.get("step" + i));
		}
		assertNull(tutorial.propertyMap.get("step" + (steps + 1)));
		assertNotNull(tutorial.propertyMap.get("introduction"));
	}
}
