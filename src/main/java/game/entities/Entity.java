/*
 * Base of everything in the world, built from an EntityDescriptor that supplies assets,
 * properties, a render bin and optional body and fixture definitions. Position is kept in pixels;
 * once a physics body exists it becomes the source of position and angle, converted with
 * PHYSICS_SCALE. The lifecycle is: construct, set a position, init (which creates the body there),
 * update on each frame, and finally destroy, which queues the body for removal. Each frame,
 * preRender may apply a translate, scale and rotate that postRender reverses, with render drawing
 * in between in local coordinates.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.AssetStore;
import game.engine.loader.EntityDescriptor;
import game.engine.loader.PropertyStore;
import game.world.GameWorld;

import java.util.List;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.particles.ConfigurableEmitter;

/**
 * An entity is an object that may exist within the world
 * 
 *
 */
public abstract class Entity {

	private static final int RENDER_BIN_DEFAULT = 0;
	/**
	 * Read from the "renderbin" property, default 0; compareRenderOrder ranks a lower bin as
	 * earlier.
	 */
	private final int renderBin;

	/**
	 * Pixel coordinates. getPos hands out this same object, so changes a caller makes to it move
	 * the entity until the next sync from the body.
	 */
	private Vector2f pos;
	private float rotation;
	protected BoundingBox bounds;
	protected AssetStore<Animation> animations;
	protected String currentState;

	protected AssetStore<ConfigurableEmitter> emitters;
	protected AssetStore<Audio> audioMap;

	protected PropertyStore propertyMap;

	private BodyDef bodyDef;
	private List<FixtureDef> fixtureDefs;
	protected Body body;

	/**
	 * Used as a factor in applyTransform and as its reciprocal in applyInverseTransform, so it
	 * must be non-zero for the inverse to undo the transform.
	 */
	protected float scale;

	private final String name;

	/**
	 * transformedRendering makes preRender and postRender apply and undo the entity transform;
	 * customRendering makes preRender go ahead even with no animations.
	 */
	protected boolean transformedRendering;
	protected boolean customRendering;

	public Entity(EntityDescriptor descriptor) {
		this.renderBin = descriptor.properties.getInt("renderbin", RENDER_BIN_DEFAULT);
		this.name = descriptor.name;
		pos = new Vector2f(0, 0);
		rotation = 0f;
		bounds = descriptor.boundingBoxes.get("bounds");
		animations = descriptor.animations;
		currentState = "default";

		emitters = descriptor.particleEmitters;
		audioMap = descriptor.sounds;
		propertyMap = descriptor.properties;

		bodyDef = descriptor.body;
		fixtureDefs = descriptor.fixtures;

		scale = descriptor.scale;

		transformedRendering = true;
		customRendering = false;
	}

	public Vector2f getPos() {
		// Reading from the body keeps the result current between updates: a body at (2, 3) m gives
		// (2 × PHYSICS_SCALE, 3 × PHYSICS_SCALE) pixels.
		if (body != null) {
			Vec2 bodyPos = body.getPosition();
			pos.x = bodyPos.x * GameWorld.PHYSICS_SCALE;
			pos.y = bodyPos.y * GameWorld.PHYSICS_SCALE;
		}
		return pos;
	}

	public void init(GameWorld world) {
		if (bodyDef != null) {
			// The body is created at whatever pos holds, so setPos must come before init for the
			// body to start in the right place.
			bodyDef.position = new Vec2(pos.x / GameWorld.PHYSICS_SCALE, pos.y / GameWorld.PHYSICS_SCALE);
			body = world.getPhysicsWorld().createBody(bodyDef);
			// Lets code that holds only the Body get back to this entity.
			body.setUserData(this);
			for (FixtureDef fixtureDef : fixtureDefs) {
				body.createFixture(fixtureDef);
			}
		}
	}

	public void destroy(GameWorld world) {
		if (body != null) {
			world.requestBodyDestruction(body);
			// Clearing the field keeps a second destroy from queueing the body again and stops
			// getPos and update from syncing to it.
			body = null;
		}
	}

	public void update(int dt, GameWorld world, GameContainer container) {
		if (body != null) {
			Vec2 bodyPos = body.getPosition();
			pos.x = bodyPos.x * GameWorld.PHYSICS_SCALE;
			pos.y = bodyPos.y * GameWorld.PHYSICS_SCALE;

			// Body angles are in radians; converting to degrees matches Graphics.rotate in
			// applyTransform.
			rotation = (float) Math.toDegrees(body.getAngle());
		}
	}

	public int compareRenderOrder(Entity other) {
		return Integer.valueOf(renderBin).compareTo(Integer.valueOf(other.renderBin));
	}

	/**
	 * For custom entity rendering. One may override {@link #render(Graphics, GameWorld, GameContainer)} only.
	 * 
	 * @return true to call {@link #render(Graphics, GameWorld, GameContainer)}
	 */
	public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
		// Nothing to draw, so the method returns false and no transform is applied.
		if (!customRendering && animations.isEmpty())
			return false;

		BoundingBox screenBounds = world.getCamera().getScreenBounds();
		// Culls against the camera using pos from the last update or setPos; the transform is
		// applied only on the path that returns true.
		if (getBounds().intersects(pos, screenBounds, world.getCamera().getScreenPos())) {
			if (transformedRendering)
				applyTransform(g);
			return true;
		}

		return false;
	}

	/**
	 * Render this entity onto the camera's viewport
	 */
	public void render(Graphics g, GameWorld world, GameContainer container) {
		if (animations.contains(currentState)) {
			Animation animation = animations.get(currentState);
			// Drawn centred on the origin, which after applyTransform is the entity's position; a
			// state with no animation draws nothing.
			g.drawAnimation(animation, -animation.getWidth() / 2f, -animation.getHeight() / 2f);
		}
	}

	public void postRender(Graphics g, GameWorld world, GameContainer container) {
		if (transformedRendering)
			applyInverseTransform(g);
	}

	protected void applyTransform(Graphics g) {
		// Translate, scale and rotate are undone in reverse order in applyInverseTransform;
		// changing one order without the other leaves the Graphics transform offset.
		g.translate(Math.round(pos.x), Math.round(pos.y));
		g.scale(scale, scale);
		g.rotate(0, 0, rotation);
	}

	protected void applyInverseTransform(Graphics g) {
		g.rotate(0, 0, -rotation);
		g.scale(1 / scale, 1 / scale);
		g.translate(-Math.round(pos.x), -Math.round(pos.y));
	}

	/**
	 * Draws the bounding box in blue, each fixture in green in physics units, local axes, the
	 * velocity in magenta, and the name plus body stats in red.
	 */
	public void debug(Graphics g, GameWorld world, GameContainer container) {

		BoundingBox bounds = getBounds();
		if (bounds != null) {
			g.setColor(new Color(0, 0, 1, 0.3f));
			g.fillRect(bounds.getMinX(pos), bounds.getMinY(pos), bounds.getWidth(), bounds.getHeight());
			g.setColor(Color.blue);
			g.drawRect(bounds.getMinX(pos), bounds.getMinY(pos), bounds.getWidth(), bounds.getHeight());
		}

		if (body != null) {
			Fixture fixture = body.getFixtureList();
			float s = GameWorld.PHYSICS_SCALE;
			Vec2 p = body.getPosition();
			float theta = body.getAngle();
			g.pushTransform();
			g.translate(s * p.x, s * p.y);
			g.rotate(0, 0, (float) Math.toDegrees(theta));
			// After scaling by s, fixture shapes can be drawn straight from their metre
			// coordinates.
			g.scale(s, s);
			while (fixture != null) {

				Shape shape = fixture.getShape();

				switch (shape.m_type) {
				case CIRCLE:
					float r = shape.m_radius;
					g.setColor(new Color(0f, 1f, 0f, 0.3f));
					g.fillOval(-r, -r, r * 2, r * 2);
					g.setColor(Color.green);
					g.drawOval(-r, -r, r * 2, r * 2);
					break;
				case POLYGON:
					PolygonShape poly = (PolygonShape) shape;

					g.setColor(Color.green);
					// The modulo wraps the last edge back to the first vertex: four vertices give
					// edges 0-1, 1-2, 2-3 and 3-0.
					for (int i = 1; i < poly.getVertexCount() + 1; i++) {
						Vec2 v1 = poly.getVertex(i - 1);
						Vec2 v2 = poly.getVertex(i % poly.getVertexCount());
						g.drawLine(v1.x, v1.y, v2.x, v2.y);
					}
					break;
				default:
					break;
				}

				fixture = fixture.getNext();
			}

			g.setColor(Color.red);
			// 10 / s metres becomes 10 pixels after the scale by s.
			g.drawLine(0f, 0f, 10 / s, 0f);
			g.setColor(Color.green);
			g.drawLine(0f, 0f, 0f, 10 / s);

			g.pushTransform();
			// Undoes the body rotation so the velocity, which is in world axes, points the right
			// way.
			g.rotate(0, 0, -(float) Math.toDegrees(theta));
			g.setColor(Color.magenta);
			g.drawLine(0, 0, body.getLinearVelocity().x, body.getLinearVelocity().y);
			g.popTransform();

			g.popTransform();
		}

		if (bounds != null) {
			g.pushTransform();
			g.translate(bounds.getMinX(pos), bounds.getMinY(pos));
			g.scale(2, 2);
			g.setColor(Color.red);
			g.drawString(name, 0, 0);

			if (body != null) {

				g.pushTransform();
				g.translate(0, g.getFont().getLineHeight());
				g.scale(.75f, .75f);
				StringBuilder sb = new StringBuilder();
				Vec2 p = body.getPosition();
				sb.append(String.format("Pos: (%5.3f,%5.3f)\n", p.x, p.y));
				sb.append(String.format("Vel: %5.3f m/s\n", body.getLinearVelocity().length()));
				sb.append(String.format("Ang: %5.3f deg/s\n", Math.toDegrees(body.getAngularVelocity())));

				g.drawString(sb.toString(), 0, 0);
				g.popTransform();
			}

			g.popTransform();
		}
	}

	public BoundingBox getBounds() {
		return bounds;
	}

	public void playAudio(String name, float dist) {
		// Gain falls linearly with distance and is clamped at zero: 0 gives 1, 10 gives 0.5, and
		// 20 or more gives silence.
		float gain = 1 - (dist / 20);
		gain = Math.max(gain, 0);
		audioMap.get(name).playAsSoundEffect(1, gain, false);
	}

	public String getProperty(String key, String def) {
		String value = propertyMap.get(key);
		// A key missing from the properties returns def.
		if (value == null)
			value = def;
		return value;
	}

	public void setPos(float x, float y) {
		this.pos.x = x;
		this.pos.y = y;
		if (body != null) {
			// Moves the body to match, in metres, and keeps its current angle; before init only
			// pos is stored.
			body.setTransform(new Vec2(x / GameWorld.PHYSICS_SCALE, y / GameWorld.PHYSICS_SCALE), body.getAngle());
		}
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
}
