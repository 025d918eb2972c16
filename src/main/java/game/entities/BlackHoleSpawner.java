/*
 * Every spawnTickStep ms, picks a random point on a ring around the arena centre and starts a
 * warning particle effect there. After WARNING_BEFORE_SPAWN_DURATION ms it spawns a "blackhole"
 * entity at that point, and it removes that entity once its lifetime is exceeded. update advances
 * three kinds of timer in order: the spawn tick, each hole's ticker and each warning's ticker. An
 * ArenaBounds entity must exist, since its radius sets the ring. preRender applies no transform
 * and postRender does nothing, so the warning emitters' pixel positions are drawn as world
 * coordinates.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.Iterator;
import java.util.LinkedList;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

public class BlackHoleSpawner extends Entity {

	private ParticleSystem warningParticles;
	private ConfigurableEmitter warningEmitter;

	/**
	 * With the defaults, a warning starts every 2000 ms, its hole appears 3000 ms later, and the
	 * hole lasts a little over 5000 ms.
	 */
	private static final int WARNING_BEFORE_SPAWN_DURATION = 3000;

	public BlackHoleSpawner(EntityDescriptor descriptor) {
		super(descriptor);

		setSpawnTickStep(2000);
		setDuration(5000);

		warningEmitter = descriptor.particleEmitters.get("warning_emitter").duplicate();
		warningParticles = new ParticleSystem("/assets/graphics/default_particle.png", 150);
		// Lets each warning's emitter be dropped from the system once it counts as completed,
		// after it is disabled.
		warningParticles.setRemoveCompletedEmitters(true);
	}

	@Override
	public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
		return true;
	}

	@Override
	public void postRender(Graphics g, GameWorld world, GameContainer container) {
	}

	@Override
	public void render(Graphics g, GameWorld world, GameContainer container) {
		warningParticles.render();
		super.render(g, world, container);
	}

	/**
	 * Milliseconds since the last warning was started, compared against spawnTickStep.
	 */
	private int spawnTick;
	private int spawnTickStep;

	/**
	 * Lifetime in ms given to each newly spawned hole; changing it does not affect holes already
	 * spawned.
	 */
	private int currentDuration;

	LinkedList<BlackHoleStruct> blackHoles = new LinkedList<>();
	LinkedList<Warning> warnings = new LinkedList<>();

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		warningParticles.update(dt);

		spawnTick += dt;

		if (spawnTick >= spawnTickStep) {
			// Resetting to zero discards any overshoot, so the gap between warnings is never
			// shorter than spawnTickStep.
			spawnTick = 0;

			float halfArenaRadius = world.getEntities().getOne(ArenaBounds.class).getArenaRadius() * .5f;
			// Radius lies between one and 1.3 times half the arena radius: a radius of 50 gives
			// half 25, so spawnRadius falls in [25, 32.5).
			float spawnRadius = (float) (halfArenaRadius * (1 + 0.3 * world.getRandom().nextFloat()));
			Vec2 spawnPosition = new Vec2();
			// A random point in the square from -1 to 1, normalised to a unit direction, then
			// scaled to spawnRadius; the result is in physics units.
			spawnPosition.x = 2 * world.getRandom().nextFloat() - 1;
			spawnPosition.y = 2 * world.getRandom().nextFloat() - 1;
			spawnPosition.normalize();
			spawnPosition = spawnPosition.mul(spawnRadius);

			Warning newWarning = new Warning(spawnPosition);
			warnings.add(newWarning);

			// Each warning gets its own emitter copy so it can be placed and disabled on its own.
			ConfigurableEmitter emitter = warningEmitter.duplicate();
			newWarning.emitter = emitter;
			emitter.setPosition(newWarning.spawnPosition.x * GameWorld.PHYSICS_SCALE, newWarning.spawnPosition.y * GameWorld.PHYSICS_SCALE);
			warningParticles.addEmitter(emitter);
		}

		Iterator<BlackHoleStruct> itr = blackHoles.iterator();
		while (itr.hasNext()) {
			BlackHoleStruct bhs = itr.next();
			bhs.ticker += dt;
			// The strict comparison keeps a hole alive for one update past its duration.
			if (bhs.ticker > bhs.duration) {
				world.getEntities().remove(bhs.hole);
				itr.remove();
			}
		}

		Iterator<Warning> itrW = warnings.iterator();
		while (itrW.hasNext()) {
			Warning warning = itrW.next();
			warning.ticker += dt;
			if (warning.ticker >= WARNING_BEFORE_SPAWN_DURATION) {
				// The hole spawns before the emitter is disabled; the warning particles already
				// emitted keep fading out after the spawn.
				spawn(world, warning.spawnPosition);
				warning.emitter.setEnabled(false);
				itrW.remove();
			}
		}
	}

	public void setSpawnTickStep(int spawnTickStep) {
		this.spawnTickStep = spawnTickStep;
	}

	private void spawn(GameWorld world, Vec2 spawnPosition) {
		Entity blackHole = world.getLoader().create("blackhole");
		blackHole.setPos(spawnPosition.x * GameWorld.PHYSICS_SCALE, spawnPosition.y * GameWorld.PHYSICS_SCALE);
		world.getEntities().add(blackHole);

		// The body is also placed directly in metres, as the other spawners do.
		blackHole.getBody().setTransform(spawnPosition, blackHole.getBody().getAngle());

		// Stores currentDuration as it is at spawn time.
		blackHoles.add(new BlackHoleStruct(blackHole, currentDuration));
	}

	public void setDuration(int duration) {
		this.currentDuration = duration;
	}

	/**
	 * Tracks one spawned hole with its elapsed ms and the lifetime it was given.
	 */
	private class BlackHoleStruct {
		public Entity hole;
		public int ticker;
		public int duration;

		public BlackHoleStruct(Entity hole, int duration) {
			this.hole = hole;
			this.ticker = 0;
			this.duration = duration;
		}
	}

	/**
	 * A pending spawn: elapsed ms, the target point in metres, and the emitter that marks it.
	 */
	private class Warning {
		public int ticker;
		public Vec2 spawnPosition;
		public ConfigurableEmitter emitter;

		public Warning(Vec2 spawnPosition) {
			this.spawnPosition = spawnPosition;
		}
	}
}
