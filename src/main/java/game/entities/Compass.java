/*
 * Entity that, once attachTo is called, copies the target's pixel position on each update; until
 * then it stays where it was placed.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

public class Compass extends Entity {
	
	private Entity entity;

	public Compass(EntityDescriptor descriptor) {
		super(descriptor);
	}
	
	public void attachTo(Entity entity) {
		this.entity = entity;
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		if (entity != null) {
			setPos(entity.getPos().x, entity.getPos().y);
		}
	}
}
