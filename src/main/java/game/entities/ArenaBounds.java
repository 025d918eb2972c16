package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

public class ArenaBounds extends Entity {

	/**
	 * The radius changes only through decreaseRadius; a negative amount, such as DELTA_RADIUS,
	 * grows it.
	 */
	private float radius = START_RADIUS;
	private static final float START_RADIUS = 50f;
	public static final float DELTA_RADIUS = -1f;

	public ArenaBounds(EntityDescriptor descriptor) {
		super(descriptor);
	}

	public void decreaseRadius(float decreaseAmount) {
		this.radius -= decreaseAmount;
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		// Bounds have no per-frame behaviour; the radius changes only through decreaseRadius.
		return;
	}

	public float getArenaRadius() {
		return radius;
	}
}
