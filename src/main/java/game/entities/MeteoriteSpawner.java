package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;

/**
 * Spawns meteorites onto the map over tick time and then draws them in the direction of the arena.
 *
 *         -- NOTE --
 *         MoonSpawner is a copy of this class with only a few things changed in one method.
 *         I ought to add inheritance here
 */
public class MeteoriteSpawner extends Entity {

    /**
     * Milliseconds gathered since the last spawn wave.
     */
    private int tick;
    private int tickStep;
    private int spawnPerTick;

    private int spawnForce;

    /**
     * Constructor
     * @param descriptor
     */
    public MeteoriteSpawner(EntityDescriptor descriptor) {
        super(descriptor);
        // A wave of 30 meteorites every 2.5 seconds by default.
        setTickStep(2500);
        setSpawnPerTick(30);
        spawnForce = 40;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        tick += dt;

        // Strictly greater, and the counter goes back to zero, so whatever is left over from a
        // long frame is dropped and not carried into the next wave.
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

        // Spawning 20 metres outside the arena keeps new meteorites clear of the play area; the
        // ArenaBounds out of bounds removal only takes entities more than 20 metres past the
        // radius, so they are not removed straight away.
        float arenaRadius = world.getEntities().getOne(ArenaBounds.class).getArenaRadius() + 20;
        float meteorDirectorRadius = arenaRadius * 0.5f;

        Vec2 spawnPosition = new Vec2();
        Vec2 meteorDirector = new Vec2();

        for (int i = 0; i < spawnPerTick; i++) {

            // Place the meteorite someway along a circumference dictated by the arena's designated radius
            spawnPosition.x = world.getRandom().nextFloat() * 2 - 1;
            spawnPosition.y = world.getRandom().nextFloat() * 2 - 1;

            // The random point comes from a square before normalising, so angles are not spread
            // evenly; a zero vector stays at zero and would spawn at the origin.
            spawnPosition.normalize();
            spawnPosition = spawnPosition.mul(arenaRadius);

            // Find a random point within a circumference dictated by the spawnRadius / 2
            meteorDirector.x = world.getRandom().nextFloat() * 2 - 1;
            meteorDirector.y = world.getRandom().nextFloat() * 2 - 1;

            meteorDirector.normalize();
            meteorDirector = meteorDirector.mul(meteorDirectorRadius);

            // This will send the meteor from the spawnPosition to that meteorDirector
            // (in the center of the arena, thus forcing it to go through the arena's radius)
            Vec2 forceDir = new Vec2(meteorDirector.x - spawnPosition.x, meteorDirector.y - spawnPosition.y);
            forceDir.normalize();

            // We can also add in some randomness in the "Strength" of the force applied
            forceDir = forceDir.mul((world.getRandom().nextFloat() + 0.3f) * spawnForce);

            // About one spawn in three uses the frozen variant.
            Entity meteorite = world.getLoader().create(world.getRandom().nextInt(3) == 0 ? "meteoriteBigFrozen" : "meteoriteBig");
            // setPos takes pixels and the body transform takes metres, so both are set and the two
            // agree.
            meteorite.setPos(spawnPosition.x * GameWorld.PHYSICS_SCALE, spawnPosition.y * GameWorld.PHYSICS_SCALE);
            world.getEntities().add(meteorite);

            // The body is only taken after add, which is where it appears to exist; the loop
            // relies on it being non-null.
            meteorite.getBody().setTransform(spawnPosition, meteorite.getBody().getAngle());
            meteorite.body.applyTorque(world.getRandom().nextFloat() - 0.5f);
            meteorite.body.applyForce(forceDir, spawnPosition);
        }

    }
}
