package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;

/**
 * The meteorite that the player must destroy
 * This obstacle will kill the player if the playermoon hits it or if the planet hits it.
 */
public class Meteorite extends PhysicsEntity {

    /**
     * Damage this meteorite deals on contact; the constructor always sets it to 1.
     */
    protected int destructivePower;

    public Meteorite(EntityDescriptor descriptor) {
        super(descriptor);
        destructivePower = 1;
        currentState = "meteorite";
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {

        super.update(dt, world, container);

    }

    public int getDestruction() {
        return destructivePower;
    }

    /**
     * Meteorites never pull other bodies.
     */
    @Override
    public boolean doesCauseGravity() {
        return false;
    }

}
