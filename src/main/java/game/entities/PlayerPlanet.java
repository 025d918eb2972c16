/*
 * The player-controlled planet: keyboard input pushes its body, a particle trail follows it, and
 * leaving the arena pulls it back with a spring-like force. Unlike an ordinary planet, lethal
 * damage and destroy only raise a flag, which isDestroyed reports once; the entity stays in the
 * world for the caller to handle.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

public class PlayerPlanet extends Planet {
    private static final float DEFAULT_MOVE_ACCELERATION = 5;
    private static final float OOB_SPRING_CONSTANT = -0.006f;
    private ParticleSystem lineParticles = new ParticleSystem("/assets/graphics/default_particle.png", 40);
    private ConfigurableEmitter lineEmitter;
    private boolean destroyed;

    public PlayerPlanet(EntityDescriptor descriptor) {
        super(descriptor);
        // The emitter is duplicated so each player planet moves its own copy instead of the
        // descriptor's shared template.
        lineEmitter = descriptor.particleEmitters.get("line_emitter").duplicate();
        lineParticles.addEmitter(lineEmitter);
        destroyed = false;
        transformedRendering = false;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        Input input = container.getInput();
        Vector2f move = new Vector2f();

        if (input.isKeyDown(Input.KEY_W) || input.isKeyDown(Input.KEY_UP)) {
            move.y = -1f;
        } else if (input.isKeyDown(Input.KEY_S) || input.isKeyDown(Input.KEY_DOWN)) {
            move.y = 1f;
        }

        if (input.isKeyDown(Input.KEY_A) || input.isKeyDown(Input.KEY_LEFT)) {
            move.x = -1f;
        } else if (input.isKeyDown(Input.KEY_D) || input.isKeyDown(Input.KEY_RIGHT)) {
            move.x = 1f;
        }

        // Normalising keeps diagonal input as strong as straight input, e.g. (1, 1) becomes about
        // (0.71, 0.71). Scaling by mass gives an acceleration of 5 whatever the body's mass.
        move.normalise();
        move.scale(DEFAULT_MOVE_ACCELERATION * body.getMass());
        body.applyForce(new Vec2(move.x, move.y), body.getWorldCenter());

        Vec2 bodyPos = body.getWorldCenter().mul(GameWorld.PHYSICS_SCALE);
        lineEmitter.setPosition(bodyPos.x, bodyPos.y);
        lineParticles.update(dt);
    }

    @Override
    public void destroy(GameWorld world) {
        destroyed = true;
    }

    public void render(Graphics g, GameWorld world, GameContainer container) {
        lineParticles.render();
        applyTransform(g);
        super.render(g, world, container);
        applyInverseTransform(g);
    }

    public void renderPlanet(Graphics g, GameWorld world, GameContainer container) {
        super.render(g, world, container);
    }

    @Override
    protected void doOnOutOfBounds(GameWorld world, float distanceOutOfBounds) {
        // The constant is negative, so the force points from the body toward the world origin and
        // grows with both the overshoot and the distance from the origin. At (100, 0) and 10 units
        // out, it is -6 along x.
        float force = OOB_SPRING_CONSTANT * distanceOutOfBounds;
        Vec2 bodyPos = body.getWorldCenter();
        body.applyForce(new Vec2(bodyPos.x * force, bodyPos.y * force), bodyPos);
    }

    public boolean isDestroyed() {
        // Reading the flag clears it, so each destruction is reported to a single call.
        boolean ret = destroyed;
        destroyed = false;
        return ret;
    }

    @Override
    public boolean applyDamage(float dmg, GameWorld world) {
        health -= dmg;
        if (health <= 0) {
            destroy(world);
            return true;
        } else {
            return false;
        }
    }
}
