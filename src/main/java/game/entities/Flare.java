/*
 * A physics projectile drawn only as a particle trail. While it has a body, it moves its emitter
 * with it, counts its lifetime up to MAX_LIFETIME and resizes its bounding box to the length of
 * the trail. despawn, called on timeout or a laser hit, disables the emitter and queues the body
 * for removal. The entity then removes itself from the world once no particles remain. Particle
 * updates are put off while the flare is off screen.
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

public class Flare extends PhysicsEntity {

	private ParticleSystem flareParticles;
	private ConfigurableEmitter flareEmitter;

	private static final int MAX_LIFETIME = 20_000;
	private static final int DESTRUCTION_FORCE = 1;

	private int lifetime;
	private float supportedExtent;
	private int bufferedTime;

	public Flare(EntityDescriptor descriptor) {
		super(descriptor);
		flareParticles = new ParticleSystem("/assets/graphics/default_particle.png", 350);

		flareEmitter = descriptor.particleEmitters.get("flare_emitter").duplicate();
		flareParticles.addEmitter(flareEmitter);

		// Needs a "bounds" box in the descriptor; the starting extent is half its smaller side.
		supportedExtent = Math.min(getBounds().getWidth(), getBounds().getHeight()) / 2f;

		// The emitter is positioned in world pixels, so no entity transform is applied;
		// customRendering stops preRender from skipping a flare with no animations.
		transformedRendering = false;
		customRendering = true;

		bufferedTime = 0;
	}

	@Override
	public void update(int dt, GameWorld world, GameContainer container) {

		super.update(dt, world, container);
		// A null body means the flare has been despawned.
		if (body == null) {
			if (flareParticles.getParticleCount() == 0)
				world.getEntities().remove(this);
		} else {
			lifetime += dt;
			if (lifetime >= MAX_LIFETIME) {
				despawn(world);
			} else {
				// successive updates
				Vec2 bodyPos = body.getWorldCenter().mul(GameWorld.PHYSICS_SCALE);
				flareEmitter.setPosition(bodyPos.x, bodyPos.y);

				float speed = body.getLinearVelocity().length() * GameWorld.PHYSICS_SCALE;
				float maxLifeTime = flareEmitter.initialLife.getMax() / 1000f;
				// Roughly how far the trail stretches: speed in px/s times the longest particle
				// life in s, e.g. 100 px/s × 2 s = 200 px.
				float currentExtent = speed * maxLifeTime;

				// The box is rebuilt only when the extent leaves the band from half to all of
				// supportedExtent, with 20% headroom: an extent of 200 against 150 sets 240.
				if (currentExtent > supportedExtent || currentExtent < 0.5f * supportedExtent) {
					supportedExtent = currentExtent * 1.2f;
					bounds = new BoundingBox(-supportedExtent, -supportedExtent, 2 * supportedExtent,
							2 * supportedExtent);
				}
			}
		}

		BoundingBox sb = world.getCamera().getScreenBounds();
		Vector2f sp = world.getCamera().getScreenPos();
		if (body == null || sb.intersects(sp, getBounds(), getPos())) {
			// Off-screen time is saved and applied at once when the flare is visible again, so its
			// particles catch up. A despawned flare always updates, so its trail fades even out of
			// sight and the flare is removed.
			flareParticles.update(dt + bufferedTime);
			bufferedTime = 0;
		} else {
			bufferedTime += dt;
		}
	}

	@Override
	public void render(Graphics g, GameWorld world, GameContainer container) {
		flareParticles.render();
	}

	public void despawn(GameWorld world) {
		// The guard makes despawn safe to call again after the body is gone.
		if (body != null) {
			flareEmitter.setEnabled(false);
			world.requestBodyDestruction(body);
			body = null;
		}
	}

	@Override
	public boolean doesCauseGravity() {
		return false;
	}

	public int getDestruction() {
		return DESTRUCTION_FORCE;
	}

	@Override
	public void laserDamage(GameWorld world, Moon moon, float x, float y) {
		despawn(world);
	}
}
