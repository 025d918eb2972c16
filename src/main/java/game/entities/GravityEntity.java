/*
 * PhysicsEntity subclass whose doesCauseGravity is overridden to return false.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;

public class GravityEntity extends PhysicsEntity {

	public GravityEntity(EntityDescriptor descriptor) {
		super(descriptor);
	}

	@Override
	public boolean doesCauseGravity() {
		return false;
	}
}
