/*
 * Entity with no added behaviour; everything comes from its descriptor.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;

public class CollisionSoundEntity extends Entity {

	public CollisionSoundEntity(EntityDescriptor descriptor) {
		super(descriptor);
	}
}
