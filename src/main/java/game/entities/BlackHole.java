/*
 * A physics entity that is pinned to its spawn point by a zero-length distance joint to a static
 * anchor body. It draws two duplicated matter emitters in its own particle system beneath its
 * "blackhole" animation. init reads the position that was set before it, to place the anchor at
 * the same spot as the body. destroy queues both bodies for removal.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleSystem;

public class BlackHole extends GravityEntity {

	/**
	 * Static body created in init, located at this entity's position in physics units.
	 */
	private Body anchorBody;
	private ParticleSystem blackHoleParticles;

	private ConfigurableEmitter matterEmitter1;
	private ConfigurableEmitter matterEmitter2;

	public BlackHole(EntityDescriptor descriptor) {
		super(descriptor);
		currentState = "blackhole";

		matterEmitter1 = descriptor.particleEmitters.get("blackhole_emitter1").duplicate();
		matterEmitter2 = descriptor.particleEmitters.get("blackhole_emitter2").duplicate();
		blackHoleParticles = new ParticleSystem("/assets/graphics/default_particle.png", 150);
		blackHoleParticles.addEmitter(matterEmitter1);
		blackHoleParticles.addEmitter(matterEmitter2);
	}

	@Override
	public void init(GameWorld world) {
		super.init(world);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.STATIC;
		// After super.init, getPos reads the new body's position in pixels, so dividing by
		// PHYSICS_SCALE puts the anchor exactly at the body in metres.
		bodyDef.position = new Vec2(getPos().x / GameWorld.PHYSICS_SCALE, getPos().y / GameWorld.PHYSICS_SCALE);
		anchorBody = world.getPhysicsWorld().createBody(bodyDef);

		DistanceJointDef def = new DistanceJointDef();
		def.initialize(body, anchorBody, body.getWorldCenter(), anchorBody.getWorldCenter());
		// A zero rest length joins the body's centre to the anchor's centre, so the hole is held
		// at its spawn point.
		def.length = 0f;
		def.dampingRatio = 0.9f;
		world.getPhysicsWorld().createJoint(def);
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);

		blackHoleParticles.update(dt);
	}

	@Override
	public void render(Graphics g, GameWorld world, GameContainer container) {
		// Particles are drawn first so the animation drawn by super.render sits on top of them.
		blackHoleParticles.render();
		super.render(g, world, container);
	}

	@Override
	public void destroy(GameWorld world) {
		super.destroy(world);
		// The null check and reset let destroy run more than once without queueing the anchor
		// twice.
		if (anchorBody != null) {
			world.requestBodyDestruction(anchorBody);
			anchorBody = null;
		}
	}

}
