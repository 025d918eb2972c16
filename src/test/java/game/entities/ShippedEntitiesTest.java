/*
 * Loads the shipped /assets/xml catalogues once into a loader and a world that the whole class
 * shares. The table test builds each catalogue entity and checks its class and the parts it keeps.
 * The other tests use a fresh GameWorld where they need one and run a few updates to check orbit
 * capture, closing the tutorial, removing a flare, and clearing space around a moved sun.
 */
package game.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import game.engine.loader.EntityDescriptor;
import game.engine.loader.EntityLoader;
import game.engine.util.CustomClasspathLocation;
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
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.util.ResourceLoader;

/**
 * Builds every entity that the game creates from the shipped catalogues. Images need an OpenGL
 * context, so this opens a small window.
 */
class ShippedEntitiesTest {

	/**
	 * Both are set once in load; entities added to world stay there for the rest of the class, so
	 * tests that look up entities build their own GameWorld.
	 */
	private static EntityLoader loader;
	private static GameWorld world;

	@BeforeAll
	static void load() throws LWJGLException {
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		// Registered before the loader reads anything, so Slick's ResourceLoader can find absolute
		// /assets paths.
		ResourceLoader.addResourceLocation(new CustomClasspathLocation());
		loader = new EntityLoader("/assets/xml");
		world = new GameWorld(loader);
	}

	@AfterAll
	static void close() {
		// Destroying the display lets other test classes open their own window in the same JVM.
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

		// The class is matched by its full name, so each type column holds a simple name from
		// game.entities.
		assertEquals("game.entities." + type, entity.getClass().getName());
		for (String animation : names(animations)) {
			assertNotNull(entity.animations.get(animation), animation);
		}
		// Bounds are expected on the entity as created, before it joins a world, while the body is
		// checked only after it is added.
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

	/**
	 * A - stands for none; names are split on single spaces, so the table must not put two spaces
	 * between them.
	 */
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
		// The test expects this heading not to be captured and the update to leave both velocities
		// as they were; the container passed is null.
		moon.update(16, space, null);
		assertFalse(moon.isInOrbit());
		assertEquals(new Vec2(2, 0), planet.getBody().getLinearVelocity());
		assertEquals(new Vec2(1.5f, 1.5f), moon.getBody().getLinearVelocity());

		// The velocity 2.5, 0.5 points about 11 degrees off the planet's heading, at a speed of
		// about 2.55, and this time the test expects the moon to take the planet as its orbit
		// target.
		moon.getBody().setLinearVelocity(new Vec2(2.5f, 0.5f));
		moon.update(16, space, null);
		assertSame(planet, moon.getOrbitTarget());
	}

	@Test
	void theTutorialHasATextForEachStep() {
		Entity tutorial = loader.create("tutorial");
		// steps counts the texts step1 to stepN, and step N+1 must be absent, so the count matches
		// the keys exactly; a missing steps gives 0, which fails.
		int steps = tutorial.propertyMap.getInt("steps", 0);
		assertTrue(steps > 0);
		for (int i = 1; i <= steps; i++) {
			assertNotNull(tutorial.propertyMap.get("step" + i));
		}
		assertNull(tutorial.propertyMap.get("step" + (steps + 1)));
		assertNotNull(tutorial.propertyMap.get("introduction"));
	}

	@Test
	void aTutorialWithoutStepsClosesAfterItsIntroduction() throws SlickException {
		// The descriptor is built in code rather than from a catalogue, with only position and
		// size set and no steps or texts; the empty body makes it an anonymous subclass.
		EntityDescriptor descriptor = new EntityDescriptor("tutorial") {};
		for (String key : new String[] {"x", "y", "width", "height"}) {
			descriptor.properties.add(key, "10");
		}
		TutorialEntity tutorial = new TutorialEntity(descriptor);
		// A container with no game whose input reports Enter as pressed; instance initialisers set
		// the protected input field and the pressed array directly.
		AppGameContainer enter = new AppGameContainer(null, 64, 64, false) {
			{
				input = new Input(64) {
					{
						pressed[Input.KEY_ENTER] = true;
					}
				};
			}
		};

		tutorial.update(16, world, enter);
		// The test takes a false return from preRender as the tutorial having closed after one
		// update with Enter down.
		assertFalse(tutorial.preRender(new Graphics(64, 64), world, enter));
	}

	@Test
	void aFlareShotDownOutOfSightIsRemovedOnceItsTrailHasFaded() {
		GameWorld space = new GameWorld(loader);
		space.getCamera().init(800, 600);
		space.getEntities().add(loader.create("arenabounds"));
		Flare flare = (Flare) loader.create("flare");
		space.getEntities().add(flare);
		// 30 updates of 16 ms give the flare 480 ms of game time before it is moved and shot.
		for (int i = 0; i < 30; i++) {
			flare.update(16, space, null);
		}

		// Moves the body to physics position 50, 0 and places the laser hit at the same point; 60
		// more updates give 960 ms for the trail to fade before no Flare may be left.
		flare.getBody().setTransform(new Vec2(50, 0), 0);
		flare.update(16, space, null);
		flare.laserDamage(space, null, 50, 0);
		for (int i = 0; i < 60; i++) {
			flare.update(16, space, null);
		}
		assertNull(space.getEntities().getOne(Flare.class));
	}

	@Test
	void theSpaceASunLeavesIsClearedOfAllItHeld() {
		// The enemy sun and the small meteorite are not in the shipped catalogues.
		GameWorld space = new GameWorld(new EntityLoader("/assets/xml") {
			@Override
			public Entity create(String name) {
				// Maps enemysun to sun and meteorite to meteoriteBig, so the populator gets
				// shipped entities for those names; every other name passes through unchanged.
				return super.create(name.equals("enemysun") ? "sun" : name.equals("meteorite") ? "meteoriteBig" : name);
			}
		});
		Sun sun = (Sun) loader.create("sun");
		space.getEntities().add(sun);
		// The populator gets an empty descriptor and is never added to space. Calling update
		// directly runs it once, and that first run is expected to place planets.
		SpacePopulatorEntity populator = new SpacePopulatorEntity(new EntityDescriptor("populator") {});
		populator.update(16, space, null);
		assertTrue(space.getEntities().get(Planet.class).size() > 0);

		// After the sun moves to x 1000, one more update is expected to leave every physics entity
		// beyond x 500, halfway from the origin to the sun, so anything still near the origin
		// fails the test.
		sun.getBody().setTransform(new Vec2(1000, 0), 0);
		populator.update(16, space, null);
		for (PhysicsEntity entity : space.getEntities().get(PhysicsEntity.class)) {
			assertTrue(entity.getBody().getPosition().x > 500, entity.getClass().getSimpleName());
		}
	}
}
