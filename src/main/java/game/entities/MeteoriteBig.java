/*
 * A meteorite with its own particle trail that is removed by a laser hit. Each update moves the
 * trail emitter to the body centre, scaled from physics units to pixels. It advances the particles
 * only while the meteorite overlaps the camera's screen bounds. render draws the trail before
 * applying the entity transform for the sprite. A laser hit spawns a collision effect through the
 * shared ParticleProvider, removes the meteorite and plays a collision sound.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

/**
 * An extended version of the basic Meteorite with a particle trail that is destroyed by a laser hit
 */
public class MeteoriteBig extends Meteorite {

    private ParticleSystem lineParticles;
    private ConfigurableEmitter lineEmitter;
    private int bufferedTime;

    public MeteoriteBig(EntityDescriptor descriptor) {
        super(descriptor);
        // Each meteorite owns a small system capped at 40 particles.
        lineParticles = new ParticleSystem("/assets/graphics/default_particle.png", 40);

        // The descriptor's emitter is duplicated so every meteorite moves its own copy rather than
        // a shared one.
        lineEmitter = descriptor.particleEmitters.get("short_line_emitter").duplicate();
        lineParticles.addEmitter(lineEmitter);
        // render applies the entity transform itself, so the trail can be drawn first in
        // untransformed pixel coordinates.
        transformedRendering = false;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);
        
        if (body != null) {

            Vec2 bodyPos = body.getWorldCenter().mul(GameWorld.PHYSICS_SCALE);

            lineEmitter.setPosition(bodyPos.x, bodyPos.y);

            BoundingBox sb = world.getCamera().getScreenBounds();
            Vector2f sp = world.getCamera().getScreenPos();

            // The particles are only updated while onscreen; the time spent offscreen
            // is buffered and applied at once when the meteorite comes into view.
            if (sb.intersects(sp, getBounds(), getPos()) == true) {
                lineParticles.update(dt + bufferedTime);
                // The buffer is cleared once it has been consumed, so offscreen time is applied
                // only once.
                bufferedTime = 0;
            } else {
                bufferedTime += dt;
            }
        }
    }

    @Override
    public void render(Graphics g, GameWorld world, GameContainer container) {
        lineParticles.render();
        
        applyTransform(g);
        super.render(g, world, container);
        applyInverseTransform(g);
        
        
    }

    @Override
    public void laserDamage(GameWorld world, Moon moon, float x, float y) {
        // The hit point arrives in physics units and is scaled to pixels for the emitter.
        world.getEntities().getOne(ParticleProvider.class).
            spawnEmitter("suncollision_emitter", new Vector2f(x * GameWorld.PHYSICS_SCALE, y * GameWorld.PHYSICS_SCALE), new Vector2f(0, 0));
        world.getEntities().remove(this);
        world.collisionSound(0);
    }

}
