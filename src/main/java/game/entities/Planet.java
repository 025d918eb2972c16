/*
 * A planet whose health regenerates over time; when damage brings health to zero or below, it is
 * torn down and removed from the world. update adds the regeneration, applyDamage subtracts and
 * removes, and getHealthPercentage reports health against the cap.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

public class Planet extends GravityEntity {
    private static final float MAX_HEALTH = 5f;
    private static final float HEALTH_REGEN = 0.1f;
    protected float health;

    public Planet(EntityDescriptor descriptor) {
        super(descriptor);
        currentState = "planet";
        health = MAX_HEALTH;
    }

    /**
     * Damage the planet, destroying it when its health runs out
     * @return True if the planet was destroyed, false otherwise
     */
    public boolean applyDamage(float dmg, GameWorld world) {
        health -= dmg;
        if (health <= 0) {
            destroy(world);
            world.getEntities().remove(this);
            return true;
        } else {
            return false;
        }
    }

    public void debug(Graphics g, GameWorld world, GameContainer container) {
        super.debug(g, world, container);
        g.setColor(Color.red);
        g.drawString(String.valueOf(health), 0, 0);
    }

    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        // Regeneration stops once health reaches zero or below. At 0.1 per second, a 16 ms frame
        // adds 0.0016, and the total never exceeds 5.
        if (health > 0) {
            health = Math.min(MAX_HEALTH, health + HEALTH_REGEN * dt / 1000f);
        }
    }

    public float getHealthPercentage() {
        // Health of 2.5 gives 50; values stay in 0 to 100 only while health is within 0 to 5.
        return health / MAX_HEALTH * 100f;
    }
}
