package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

/**
 * Advances the wave circle in the background over time.
 * Currently waves have no other logic than timing.
 * @see ArenaBounds
 */
public class WaveSpawner extends Entity {
	private int waveNbr;
	private int timeSpentInWave;
	private int waveLength;

	public WaveSpawner(EntityDescriptor descriptor) {
		super(descriptor);
		waveNbr = 1;
		// The first wave never times out on its own; only an explicit advanceWave call ends it.
		setWaveLength(Integer.MAX_VALUE);
	}

	private void setWaveLength(int newWaveLength) {
		this.waveLength = newWaveLength;
	}

	public void advanceWave(GameWorld world) {
		waveNbr++;
		timeSpentInWave = 0;
		world.getEntities().getOne(ArenaBounds.class).decreaseRadius(ArenaBounds.DELTA_RADIUS);
		// Every wave after the first lasts 20000 ms of accumulated update time.
		setWaveLength(20000);
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);

		timeSpentInWave += dt;
		// Time past the limit is dropped, because advanceWave resets the counter to zero.
		if (timeSpentInWave >= waveLength) {
			advanceWave(world);
		}
	}

}
