/*
 * Holds the data gathered for one named entity type: separate asset stores for animations,
 * bounding boxes, particle emitters and sounds, a property store, a list of physics fixture
 * definitions, an optional body definition and a scale.
 */
package game.engine.loader;

import game.engine.BoundingBox;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.newdawn.slick.Animation;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.particles.ConfigurableEmitter;

public class EntityDescriptor {

    public final String name;
    public final AssetStore<Animation> animations;
    public final AssetStore<BoundingBox> boundingBoxes;
    public final AssetStore<ConfigurableEmitter> particleEmitters;
    public final AssetStore<Audio> sounds;
    public final PropertyStore properties;
    public final List<FixtureDef> fixtures;
    /**
     * Stays null until something assigns it, because the constructor does not create a default
     * body definition.
     */
    public BodyDef body;
    public float scale;

    /**
     * Protected, so instances can only be created from this package or by subclasses. Every store
     * and the fixture list start empty, and scale starts at 1.
     */
    protected EntityDescriptor(String name) {
        super();
        this.name = name;
        this.animations = new AssetStore<Animation>();
        this.boundingBoxes = new AssetStore<BoundingBox>();
        this.particleEmitters = new AssetStore<ConfigurableEmitter>();
        this.sounds = new AssetStore<Audio>();
        this.properties = new PropertyStore();
        this.fixtures = new ArrayList<FixtureDef>();
        this.body = null;
        this.scale = 1.0f;
    }
}
