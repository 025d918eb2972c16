package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;

/**
 * Spawns moons onto the map over tick time and then draws them in the direction of the arena.
 */
public class MoonSpawner extends Entity {

    /**
     * Milliseconds gathered since the last moon wave; the reset works like MeteoriteSpawner.
     */
    private int tick;
    private int tickStep;
    private int spawnPerTick;

    private int spawnForce;

    /**
     * Constructor
     * @param descriptor
     */
    public MoonSpawner(EntityDescriptor descriptor) {
        super(descriptor);
        setTickStep(2500);
        // Five slow moons every 2.5 seconds, so they move far less than meteorites.
        setSpawnPerTick(5);
        spawnForce = 5;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        tick += dt;

        if (tick > tickStep) {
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

        // Moons spawn 20 metres beyond the arena and are aimed at a point within half that radius.
        float arenaRadius = world.getEntities().getOne(ArenaBounds.class).getArenaRadius() + 20;
        float moonDirectionRadius = arenaRadius * 0.5f;

        Vec2 spawnPosition = new Vec2();
        Vec2 moonDirection = new Vec2();

        for (int i = 0; i < spawnPerTick; i++) {

            // Place the moon someway along a circumference dictated by the arena's designated radius
            spawnPosition.x = world.getRandom().nextFloat() * 2 - 1;
            spawnPosition.y = world.getRandom().nextFloat() * 2 - 1;

            spawnPosition.normalize();
            spawnPosition = spawnPosition.mul(arenaRadius);

            // Find a random point within a circumference dictated by the spawnRadius / 2
            moonDirection.x = world.getRandom().nextFloat() * 2 - 1;
            moonDirection.y = world.getRandom().nextFloat() * 2 - 1;

            moonDirection.normalize();
            moonDirection = moonDirection.mul(moonDirectionRadius);

            // This will send the moon from the spawnPosition to that moonDirection
            // (in the center of the arena, thus forcing it to go through the arena's radius)
            Vec2 forceDir = new Vec2(moonDirection.x - spawnPosition.x, moonDirection.y - spawnPosition.y);
            forceDir.normalize();


            // We can also add in some randomness in the "Strength" of the force applied
            forceDir = forceDir.mul((world.getRandom().nextFloat() + 0.5f) * spawnForce);
            Entity moon = world.getLoader().create("moon");

            moon.setPos(spawnPosition.x * GameWorld.PHYSICS_SCALE, spawnPosition.y * GameWorld.PHYSICS_SCALE);
            world.getEntities().add(moon);
            // The body has to exist after add; setPos is in pixels and the transform is in metres.
            moon.getBody().setTransform(spawnPosition, moon.getBody().getAngle());

            moon.body.applyTorque(world.getRandom().nextFloat() - 0.5f);

            moon.body.applyForce(forceDir, spawnPosition);
        }

    }
}
