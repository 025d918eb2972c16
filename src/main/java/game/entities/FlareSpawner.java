/*
 * Makes every Sun in the world fire flares on two independent timers. Every tickStep ms, each sun
 * shoots spawnPerTick flares in random directions at sunShotSpeed. Every TICKS_PER_IDLE_FLARE ms,
 * each sun also shoots one slower flare at 3.5. With the defaults, that is 4 flares at 7.5 every
 * 700 ms, plus 1 flare at 3.5 each second, for each sun.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.List;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;

public class FlareSpawner extends Entity {

	private int tick;
	private int tickStep;

	private int spawnPerTick;

	private static final int TICKS_PER_IDLE_FLARE = 1_000;
	private int idleFlareTicker;

	private float sunShotSpeed;

	public FlareSpawner(EntityDescriptor descriptor) {
		super(descriptor);

		setTickStep(700);
		setSpawnPerTick(4);
		setSunShotSpeed(7.5f);
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		tick += dt;
		idleFlareTicker += dt;

		if (idleFlareTicker >= TICKS_PER_IDLE_FLARE) {
			spawnSmallFlares(world);
			// Resetting to zero drops the overshoot: at 16 ms frames the idle flare fires after 63
			// updates, at 1008 ms.
			idleFlareTicker = 0;
		}

		if (tick >= tickStep) {
			tick = 0;
			spawn(world);
		}
	}

	public void setTickStep(int tickStep) {
		this.tickStep = tickStep;
	}

	public void setSpawnPerTick(int spawnPerTick) {
		this.spawnPerTick = spawnPerTick;
	}

	private void spawn(GameWorld world) {

		List<Sun> suns = world.getEntities().get(Sun.class);

		for (Sun sun : suns) {
			for (int i = 0; i < spawnPerTick; i++) {

				// nextFloat is in [0, 1), so the angle covers a full turn, and cos/sin give a unit
				// direction vector.
				double angle = world.getRandom().nextFloat() * 2 * Math.PI;
				Vec2 dir = new Vec2((float) Math.cos(angle), (float) Math.sin(angle));

				sun.shoot(world, dir, sunShotSpeed);
			}
		}
	}

	private void spawnSmallFlares(GameWorld world) {
		List<Sun> suns = world.getEntities().get(Sun.class);

		for (Sun sun : suns) {
			double angle = world.getRandom().nextFloat() * 2 * Math.PI;
			Vec2 dir = new Vec2((float) Math.cos(angle), (float) Math.sin(angle));

			sun.shoot(world, dir, 3.5f);
		}
	}

	public void setSunShotSpeed(float sunShotSpeed) {
		this.sunShotSpeed = sunShotSpeed;
	}
}
