package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

/**
 * Provides a shared particle system for particles that may outlive the entity that spawned them.
 * Completed emitters are removed from the system automatically.
 */
public class ParticleProvider extends Entity {

    private ParticleSystem system;

    public ParticleProvider(EntityDescriptor descriptor) {
        super(descriptor);
        // One shared system capped at 100 particles; emitters that finish are dropped so one-off
        // bursts do not build up.
        system = new ParticleSystem("/assets/graphics/default_particle.png", 100);
        system.setRemoveCompletedEmitters(true);
    }

    public ParticleSystem getSystem() {
        return system;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);     
        system.update(dt);
    }

    /**
     * Particles are drawn without camera changes, so spawn positions must be in world pixels.
     */
    @Override
    public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
        return true;
    }

    @Override
    public void render(Graphics g, GameWorld world, GameContainer container) {
        system.render();
    }

    @Override
    public void postRender(Graphics g, GameWorld world, GameContainer container) {

    }
    
    /**
     * Spawns a copy of the named emitter.
     * @param emitterName the name of the emitter to copy
     * @param pos the world position in pixels
     * @param dir the direction whose angle becomes the emitter's angular offset
     * @return the spawned emitter
     */
    
    public ConfigurableEmitter spawnEmitter(String emitterName, Vector2f pos, Vector2f dir) {
        // Throws if the name has no emitter, since the lookup result is used as it is; the
        // duplicate lets many bursts run at once.
        ConfigurableEmitter emitter = emitters.get(emitterName).duplicate();
        emitter.setPosition(pos.x, pos.y);
        // Assumes the emitter's angular offset is a SimpleValue; another value type would fail the
        // cast.
        ConfigurableEmitter.SimpleValue val = (ConfigurableEmitter.SimpleValue) emitter.angularOffset;
        val.setValue((float) dir.getTheta());
        system.addEmitter(emitter);

        return emitter;
    }

}
