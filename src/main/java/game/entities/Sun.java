/*
 * A gravity-exerting sun held in place by a joint to a static anchor. It is drawn as rotating
 * animation layers and can fire flares and show collision sparks. init must run before update or
 * render, since it creates the anchor, the joint and the particle system they use; destroy
 * releases the anchor body. rotation holds two angles that move in opposite directions each
 * update.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.newdawn.slick.Animation;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

public class Sun extends GravityEntity {
    private static final float DEFAULT_ROTATION = 0;
    private float rotation[] = {DEFAULT_ROTATION, DEFAULT_ROTATION};
    private Body anchorBody;
    private ParticleSystem collisionParticles;
    private ConfigurableEmitter collisionParticleEmitter;

    public Sun(EntityDescriptor descriptor) {
        super(descriptor);
        collisionParticleEmitter = descriptor.particleEmitters.get("suncollision_emitter").duplicate();
    }

    public void init(GameWorld world) {
        super.init(world);

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.STATIC;
        // The anchor sits at the sun's starting position, and a zero-length distance joint ties
        // the two bodies together there.
        bodyDef.position = body.getPosition();
        anchorBody = world.getPhysicsWorld().createBody(bodyDef);

        DistanceJointDef def = new DistanceJointDef();
        def.initialize(body, anchorBody, body.getPosition(), anchorBody.getPosition());
        def.length = 0;
        def.dampingRatio = 0.9f;
        world.getPhysicsWorld().createJoint(def);
        collisionParticles = new ParticleSystem("/assets/graphics/default_particle.png", 50);
        collisionParticles.setRemoveCompletedEmitters(true);
    }

    public void destroy(GameWorld world) {
        super.destroy(world);

        // Clearing the field after the request means a repeated destroy does not request the same
        // body twice.
        if (anchorBody != null) {
            world.requestBodyDestruction(anchorBody);
            anchorBody = null;
        }
    }

    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        // One angle grows by dt/170 and the other shrinks by dt/110 degrees, so over one second
        // they change by about +5.9 and -9.1.
        rotation[0] += (float) dt / 170;
        rotation[1] -= (float) dt / 110;

        collisionParticles.update(dt);
    }

    public void render(Graphics g, GameWorld world, GameContainer container) {
        g.pushTransform();

        Animation animation = animations.get("sun_glow");
        if (animation != null) {
            g.pushTransform();
            g.rotate(0, 0, getRotation(0));
            g.drawAnimation(animation, -animation.getWidth() / 2, -animation.getHeight() / 2);
            g.popTransform();
        }

        animation = animations.get("sun2");
        if (animation != null) {
            g.pushTransform();
            g.rotate(0, 0, getRotation(0));
            g.drawAnimation(animation, -animation.getWidth() / 2, -animation.getHeight() / 2);
            g.popTransform();
        }

        // Sparks are drawn between the sun2 layer and the counter-rotating sun1 layer, so the top
        // layer covers them.
        collisionParticles.render();

        animation = animations.get("sun1");
        if (animation != null) {
            g.pushTransform();
            g.rotate(0, 0, getRotation(1));
            g.drawAnimation(animation, -animation.getWidth() / 2, -animation.getHeight() / 2);
            g.popTransform();
        }

        g.popTransform();
    }

    public void shoot(GameWorld world, Vec2 direction, float initialSpeed) {
        Vec2 sunPos = body.getPosition();
        Entity flare = world.getLoader().create("flare");
        Vec2 velocity = direction.mul(initialSpeed);
        // Flares spawn 0.2 units beyond the radius of the sun's first fixture: with a unit-length
        // direction and radius 1, that is 1.2 units out. A longer direction vector scales both the
        // offset and the velocity.
        float distance = body.getFixtureList().getShape().m_radius + 0.2f;

        Vec2 spawnPoint = new Vec2(sunPos.x + distance * direction.x, sunPos.y + distance * direction.y);
        flare.setPos(spawnPoint.x * GameWorld.PHYSICS_SCALE, spawnPoint.y * GameWorld.PHYSICS_SCALE);
        world.getEntities().add(flare);

        flare.getBody().setLinearVelocity(velocity);
    }

    private float getRotation(int i) {
        if (i > 1)
            return 0;
        return rotation[i];
    }

    public void addCollisionParticles(Vector2f collisionPoint) {
        // This is the vector from the sun's centre to the hit point, in the same coordinates as
        // getPos.
        Vector2f particleDirection = new Vector2f(collisionPoint.x - getPos().x, collisionPoint.y - getPos().y);

        // Each collision gets its own copy of the template emitter; finished copies are dropped
        // because init enabled removal of completed emitters.
        ConfigurableEmitter newCollisionParticleEmitter = collisionParticleEmitter.duplicate();
        newCollisionParticleEmitter.setPosition(collisionPoint.x, collisionPoint.y);
        ConfigurableEmitter.SimpleValue val = (ConfigurableEmitter.SimpleValue) newCollisionParticleEmitter.angularOffset;
        // Setting the angular offset to this vector's angle points the emission outward from the
        // sun. The cast requires the template's offset to be a SimpleValue.
        val.setValue((float)particleDirection.getTheta());
        newCollisionParticleEmitter.angularOffset = val;
        collisionParticles.addEmitter(newCollisionParticleEmitter);
    }
}
