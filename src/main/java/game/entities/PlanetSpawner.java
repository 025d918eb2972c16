/*
 * Throws a batch of planets into the arena from just outside its edge at regular intervals, each
 * with an orbiting moon. update adds up elapsed milliseconds and calls spawn once the total passes
 * the tick step. spawn reads the arena radius from the single ArenaBounds entity, picks a start
 * point on a ring and an aim point inside the arena, and pushes each planet from one toward the
 * other.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;

public class PlanetSpawner extends Entity {
    private int tick;
    private int tickStep;
    private int spawnPerTick;
    private float spawnForce;

    public PlanetSpawner(EntityDescriptor descriptor) {
        super(descriptor);
        setTickStep(5000);
        setSpawnPerTick(5);
        spawnForce = 150f;
    }

    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        tick += dt;
        // The counter resets to zero instead of subtracting the step, so any overshoot is dropped;
        // with the 5000 ms default, a batch of five appears a little over every five seconds.
        if (tick > tickStep) {
            tick = 0;

            spawn(world);
        }
    }

    public void setSpawnPerTick(int spawnPerTick) {
        this.spawnPerTick = spawnPerTick;
    }

    public void setTickStep(int tickStep) {
        this.tickStep = tickStep;
    }

    private void spawn(GameWorld world) {
        // Planets start 20 units beyond the arena edge and are aimed at a random point on a circle
        // of half that ring's radius. For example, a radius of 100 gives a 120 ring and a 60 aim
        // circle.
        float arenaRadius = world.getEntities().getOne(ArenaBounds.class).getArenaRadius() + 20f;
        float planetDirectionRadius = arenaRadius * 0.5f;
        Vec2 spawnPosition = new Vec2();
        Vec2 planetDirection = new Vec2();
        Vec2 forceDir;
        for (int i = 0; i < spawnPerTick; i++) {
            spawnPosition.x = world.getRandom().nextFloat() * 2f - 1f;
            spawnPosition.y = world.getRandom().nextFloat() * 2f - 1f;
            spawnPosition.normalize();
            spawnPosition = spawnPosition.mul(arenaRadius);

            planetDirection.x = world.getRandom().nextFloat() * 2f - 1f;
            planetDirection.y = world.getRandom().nextFloat() * 2f - 1f;
            planetDirection.normalize();
            planetDirection = planetDirection.mul(planetDirectionRadius);

            forceDir = new Vec2(planetDirection.x - spawnPosition.x, planetDirection.y - spawnPosition.y);
            forceDir.normalize();
            // Force magnitude is the 150 base times a random factor in [0.5, 1.5), so from 75 up
            // to just under 225.
            forceDir = forceDir.mul((world.getRandom().nextFloat() + 0.5f) * spawnForce);

            // Each of the three planet kinds is equally likely.
            int j = world.getRandom().nextInt(3);
            PhysicsEntity planet;
            if (j == 0)
                planet = (PhysicsEntity) world.getLoader().create("redplanet");
            else if (j == 1)
                planet = (PhysicsEntity) world.getLoader().create("greenplanet");
            else
                planet = (PhysicsEntity) world.getLoader().create("planet");

            // setPos takes pixel coordinates, hence the PHYSICS_SCALE factor; the body transform
            // below is set in physics units after the entity has been added.
            planet.setPos(spawnPosition.x * GameWorld.PHYSICS_SCALE, spawnPosition.y * GameWorld.PHYSICS_SCALE);
            world.getEntities().add(planet);

            planet.getBody().setTransform(spawnPosition, planet.getBody().getAngle());
            planet.body.applyTorque(world.getRandom().nextFloat() - 0.5f);
            planet.body.applyForce(forceDir, spawnPosition);

            PhysicsEntity moon = (PhysicsEntity) world.getLoader().create("moon");
            moon.setPos((spawnPosition.x + 1f) * GameWorld.PHYSICS_SCALE, spawnPosition.y * GameWorld.PHYSICS_SCALE);
            world.getEntities().add(moon);
            // The moon starts one physics unit to the planet's right before being bound into orbit
            // around it.
            moon.createOrbit(world, planet, 0.8f, 0.5f);
        }
    }
}
