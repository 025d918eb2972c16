package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.Joint;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;

/**
 * An entity backed by a physics body that can orbit other physics entities.
 */
public abstract class PhysicsEntity extends Entity {

    /**
     * Entities are removed only when they are more than 20 metres outside the arena radius.
     */
    private static final float OUT_OF_BOUNDS_PADDING = 20f;

    private Joint joint;
    private PhysicsEntity orbitTarget = null;
    /**
     * The reverse list of entities orbiting this one, kept in step by createOrbit and
     * destroyOrbit.
     */
    private List<PhysicsEntity> orbiters = new ArrayList<>();
    private float orbitSpeed;
    private float orbitDistance = 0;

    public PhysicsEntity(EntityDescriptor descriptor) {
        super(descriptor);
        orbitSpeed = 0;
    }

    /**
     * @return whether this entity causes gravity
     */
    public boolean doesCauseGravity() {
        return false;
    }

    public boolean isInOrbit() {
        return orbitTarget != null;
    }

    public PhysicsEntity getOrbitTarget() {
        return orbitTarget;
    }

    public float getOrbitDistance() {
        return orbitDistance;
    }

    public List<PhysicsEntity> getOrbiters() {
        return orbiters;
    }

    @Override
    public void destroy(GameWorld world) {

        // The order matters: detach from our own target first, then release each orbiter, so no
        // joint points at a body that has been destroyed.
        destroyOrbit(world);

        // Iterate over a copy, since destroyOrbit removes entries from orbiters
        for (PhysicsEntity pe : new ArrayList<>(orbiters)) {
            pe.destroyOrbit(world);
        }

        super.destroy(world);

    }

    /**
     * Destroys an orbit, if this entity is currently in orbit
     * @param world
     */
    public void destroyOrbit(GameWorld world) {
        if (orbitTarget != null) {
            // Joint and both orbit links are cleared together so the two sides never disagree.
            world.getPhysicsWorld().destroyJoint(joint);
            joint = null;

            orbitTarget.orbiters.remove(this);
            orbitTarget = null;
        }
    }

    /**
     * Given a world, a PhysicsEntity, distance and a speed, we can create a stable orbit around
     * another PhysicsEntity.
     * 
     * @param world
     * @param around
     * @param distance
     * @param speed
     */
    public void createOrbit(GameWorld world, PhysicsEntity around, float distance, float speed) {
        // Entities can only orbit one object at a time
        if (orbitTarget != null) {

            // Clean up
            destroyOrbit(world);
        }

        if (around != null && around.getBody() != null) {
            Body body1 = around.getBody();

            // Set up a joint definition that I can use for attaching bodies together
            DistanceJointDef def = new DistanceJointDef();
            // Anchors at the current centres; the joint length is then set to the orbit distance
            // and pulls both bodies towards it.
            def.initialize(body, body1, body.getWorldCenter(), body1.getWorldCenter());
            def.length = distance;
            def.dampingRatio = 0.9f;
            def.frequencyHz = 1;
            // Connected bodies can still collide, so a moon cannot pass through the planet it
            // orbits.
            def.collideConnected = true;

            // Create the joint in the world
            joint = world.getPhysicsWorld().createJoint(def);

            orbitSpeed = speed;

            // Mirror the orbit as well, keep track of who is orbiting who
            around.orbiters.add(this);
            orbitTarget = around;

            // Set the orbit distance of the entity so we can remember
            orbitDistance = distance;
        }
    }

    /**
     * The method to override if we wish to alter our behaviour if an entity moves too far away
     * @param world
     * @param distanceOutOfBounds
     */
    protected void doOnOutOfBounds(GameWorld world, float distanceOutOfBounds) {
        if (distanceOutOfBounds - OUT_OF_BOUNDS_PADDING > 0) {
            world.getEntities().remove(this);
        }
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        if (body != null) {
            float arenaBoundRadius = world.getEntities().getOne(ArenaBounds.class).getArenaRadius();
            // Measured from the world origin in metres, so the arena is taken as centred at the
            // origin.
            float distanceFromOrigin = body.getWorldCenter().length();

            float distanceOutOfBounds = distanceFromOrigin - arenaBoundRadius;

            if (distanceOutOfBounds > 0) {
                doOnOutOfBounds(world, distanceOutOfBounds);
            }
        }

        if (orbitTarget != null) {

            if (orbitTarget.getBody() != null && getBody() != null) {
                // We must move towards an orbit
                Vec2 dir = getBody().getPosition().sub(orbitTarget.getBody().getPosition());

                dir.normalize();

                Vec2 relativeVelocity = orbitTarget.getBody().getLinearVelocity().sub(getBody().getLinearVelocity());

                // Rotate the direction vector 90 degrees
                Vec2 orbit = new Vec2(dir.y, -dir.x);

                // A tangential push equal to the body's mass, so 1 m/s² whatever the mass, only
                // while the sideways relative speed is under orbitSpeed.
                if (Math.abs(Vec2.dot(orbit, relativeVelocity)) < orbitSpeed) {
                    body.applyForce(orbit.mul(1f * getBody().getMass()), body.getWorldCenter());
                }
            } else {
                // One of the bodies is gone, so clear the orbit
                createOrbit(world, null, 0, 0);
            }
        }
    }

    @Override
    public void debug(Graphics g, GameWorld world, GameContainer container) {
        super.debug(g, world, container);

        if (joint != null) {

            float s = GameWorld.PHYSICS_SCALE;
            g.setColor(Color.yellow);
            g.drawLine(joint.getBodyA().getPosition().x * s, joint.getBodyA().getPosition().y * s, joint.getBodyB().getPosition().x * s,
                    joint.getBodyB().getPosition().y * s);
        }
    }

    /**
     * Ignored by default; subclasses that react to a laser override this. x and y are the hit
     * point in metres.
     */
    public void laserDamage(GameWorld world, Moon moon, float x, float y) {

    }

}
