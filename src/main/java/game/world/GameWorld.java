package game.world;

import game.CollisionManager;
import game.engine.BoundingBox;
import game.engine.GameCamera;
import game.engine.loader.EntityLoader;
import game.engine.util.ObjectListener;
import game.engine.util.ObjectManager;
import game.entities.CollisionSoundEntity;
import game.entities.Entity;
import game.entities.GravityEntity;
import game.entities.PhysicsEntity;
import game.map.BackgroundRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;

/**
 * Represents the physics world.
 * This keeps all physics objects and run the jBox2D simulation.
 * 100px = 1 body unit.
 * Renders everything on screen and manage the camera.
 */
public class GameWorld {
	/** Transformation scale for world units and screen units */
	public static final float PHYSICS_SCALE = 100f;

	/** Time for each step of the physics simulation */
	private static final int PHYSICS_STEP_TIME = 16;
	
    /**
     * Gravitational constant in body units; 10^0 makes this just 6.7.
     */
    public static final float G = (float) (6.7 * Math.pow(10, 0)); // Gravitational constant

	/** Manages all the game objects */
	private ObjectManager<Entity> objects;

	/** The physics world which the simulation runs in */
	private World world;

	/** The camera used to render */
	private GameCamera camera;

	/**
	 * Accumulated delta time that hasn't been evaluated by
	 * the physics simulation
	 */
	private int physicsTime;

	/**
	 * List of bodies that should be destroyed after the simulation has finished
	 */
	private ArrayList<Body> destroyedBodies;

	/** Used to manage collisions between bodies in the world */
	private CollisionManager collisions;

	/** Whether or not debug mode should be enabled */
	private boolean debug;

	/** The background renderer */
	private BackgroundRenderer bgr;
	
	/** Entity descriptor loader */
	private EntityLoader loader;
	
	private CollisionSoundEntity soundPlayer;

	/**
	 * Constructor
	 */
	public GameWorld(EntityLoader loader) {
		this.loader = loader;
		this.camera = new GameCamera();
		this.objects = new ObjectManager<Entity>(Entity.class);

		//World will not sleep unless we manually sleep it - this allows the planets (etc) to behave
		this.world = new World(new Vec2(0f, 0f), false); 
		this.destroyedBodies = new ArrayList<Body>();
		
		this.collisions = new CollisionManager(this);
		this.world.setContactListener(collisions);

		this.bgr = new BackgroundRenderer(camera);
		this.debug = false;

		// Entities are initialised when added and destroyed when removed, so every managed entity
		// has init called before its first update.
		this.objects.addListener(new ObjectListener<Entity>() {
			public void onAdd(Entity object) {
				object.init(GameWorld.this);
			}

			public void onRemove(Entity object) {
				object.destroy(GameWorld.this);
			}
		});
	}
	
	/** Entity descriptor loader */
	public EntityLoader getLoader() {
		return loader;
	}

	/**
	 * Returns the object manager for this game state. The object manager can be
	 * used to manipulate the game objects in the state.
	 * 
	 * @return object manager
	 */
	public ObjectManager<Entity> getEntities() {
		return this.objects;
	}

	/**
	 * Returns the physics world which the simulation runs in.
	 * 
	 * @return world
	 */
	public World getPhysicsWorld() {
		return this.world;
	}

	/**
	 * Returns the collision manager used in the world.
	 * 
	 * @return manager
	 */
	public CollisionManager getCollisionManager() {
		return this.collisions;
	}

	/**
	 * Returns the camera used in rendering.
	 * 
	 * @return camera
	 */
	public GameCamera getCamera() {
		return this.camera;
	}

	/**
	 * Updates the world.
	 * 
	 * @param dt
	 *            delta time, ms
	 * @param container
	 *            the current game container
	 */
	public void update(int dt, GameContainer container) {
		//Toggle debug state
		if (container.getInput().isKeyPressed(Input.KEY_F12)) {
			this.debug = !this.debug;
		}

		// Fixed-step accumulator. Any remainder under 16 ms carries over to the next frame, and a
		// large dt runs several steps in one call.
		this.physicsTime += dt;

		while (this.physicsTime >= PHYSICS_STEP_TIME) {
			// Forces must be applied before the step that integrates them.
			applyGravity();
			runPhysicsSimulation();

			// Bodies are destroyed only between steps, never while jBox2D is stepping or reporting
			// contacts. Entities are updated afterwards, so none of them sees a destroyed body.
			for (Body body : this.destroyedBodies) {
				this.world.destroyBody(body);
			}

			this.destroyedBodies.clear();
			for (Entity o : this.objects.get()) {
				o.update(PHYSICS_STEP_TIME, this, container);
			}

			this.camera.update(this, PHYSICS_STEP_TIME);

			this.physicsTime -= PHYSICS_STEP_TIME;

			// This runs only when at least one step ran, so the background keeps its previous
			// screen size on frames shorter than one step.
			this.bgr.update();
		}
	}

	/**
	 * Runs the physics simulation over <code>PHYSICS_STEP_TIME</code>
	 * milliseconds. Velocity iterations are set to 8, position iterations to 3.
	 */
	private void runPhysicsSimulation() {
		// 16 ms becomes 0.016 s per step.
		this.world.step(PHYSICS_STEP_TIME / 1000f, 8, 3);
	}

	private void applyGravity() {
		List<GravityEntity> gravityEntities = objects
				.get(GravityEntity.class);
		List<PhysicsEntity> physicsEntities = objects
				.get(PhysicsEntity.class);

		// Force is applied only to the PhysicsEntity body. A gravity source is pulled only if it
		// is also a PhysicsEntity acted on by another source.
		for (GravityEntity gravity : gravityEntities) {
			Body bodyA = gravity.getBody();

			if (bodyA == null)
				continue;

			for (PhysicsEntity physics : physicsEntities) {
				// Make sure we don't apply force from a body onto itself
				if (gravity.equals(physics))
					continue;

				Body bodyB = physics.getBody();

				if (bodyA == null || bodyB == null)
					continue;
				
				applyGravityBetweenBodies(bodyA, bodyB);
			}
		}
	}

	private void applyGravityBetweenBodies(Body bodyA, Body bodyB) {
		// Direction
		Vec2 direction = bodyA.getPosition().sub(bodyB.getPosition());
		// The squared distance is taken before normalize changes direction in place.
		float r2 = direction.lengthSquared();
		direction.normalize();

		// Skip bodies that are almost on top of each other
		if (r2 > 0.0001f) {
			// e.g. masses 2 and 3 at distance 2 give 6.7*2*3/4 = 10.05.
			float force = G * bodyA.getMass() * bodyB.getMass() / r2 ;
			Vec2 directionalForce = direction.mul(force);

			// Appply force as per Newton's Gravitation Law
			bodyB.applyForce(directionalForce, bodyB.getWorldCenter());
		}
	}

	/**
	 * Renders the world. Ignores whatever matrix was in front.
	 * 
	 * @param g
	 *            graphics
	 * @param container
	 *            the game container
	 */
	public void render(Graphics g, GameContainer container) {
		//Save previous matrix, and reapply it if we can
		g.pushTransform();

		this.camera.applyTransform(g, container);

		this.bgr.render(g, container);

		List<Entity> objs = this.objects.get();
		Collections.sort(objs, new RenderComparator());

		for (Entity o : objs) {
			// Each entity gets its own push/pop so its transforms never reach the next one. render
			// and postRender run only when preRender returns true.
			g.pushTransform();

			if (o.preRender(g, this, container)) {
				o.render(g, this, container);
				o.postRender(g, this, container);
			}

			g.popTransform();
		}

		//Debug graphics of entities near the camera
		if (this.debug) {
			for (Entity o : objs) {
				// Only entities within one screen width of the camera get debug drawing.
				if (o.getPos().distance(this.camera.getScreenPos()) < this.camera
						.getScreenBounds().getWidth())
					o.debug(g, this, container);
			}
		}

		//Restore previous matrix
		g.popTransform();

		// Drawn after the camera transform is popped, so the overlay sits in screen space in the
		// rightmost 200 px.
		if (this.debug) {
			g.pushTransform();
			g.translate(container.getWidth() - 200, 0);

			g.setColor(new Color(0f, 0f, 0f, 0.8f));
			g.fillRect(0, 0, 200, 300);

			g.setColor(Color.black);
			g.drawRect(0, 0, 200, 300);
			g.setColor(Color.white);
			g.drawString("Debug overlay", 0, 0);
			g.translate(0, g.getFont().getLineHeight());

			g.scale(.75f, .75f);

			StringBuilder sb = new StringBuilder();
			sb.append("Camera bounds:\n");
			GameCamera cam = this.getCamera();
			BoundingBox box = cam.getScreenBounds();
			Vector2f pos = cam.getScreenPos();
			// Bounds are divided by PHYSICS_SCALE to show body units rather than pixels.
			sb.append(String.format("   (%6.3f,%6.3f)\n   (%6.3f,%6.3f)\n",
					box.getMinX(pos) / PHYSICS_SCALE,
					box.getMinY(pos) / PHYSICS_SCALE,
					box.getMaxX(pos) / PHYSICS_SCALE,
					box.getMaxY(pos) / PHYSICS_SCALE));
			sb.append(String.format("Camera scale: %6.3f\n", cam.getScale()));
			sb.append(String.format("Entity count: %d\n", this.objects.size()));
			sb.append(String.format("Body count: %d\n",
					this.world.getBodyCount()));
			g.drawString(sb.toString(), 0, 0);

			g.popTransform();
		}
	}

	/**
	 * Contains class logic to compare entities to sort them in render order by
	 * Collections#sort
	 */
	private static class RenderComparator implements Comparator<Entity> {
		public int compare(Entity first, Entity second) {
			return first.compareRenderOrder(second);
		}
	}

	/**
	 * Requests destruction of a body after the next physics step. The method
	 * should be used <b>ONLY</b> to delete a body belonging to an entity as a
	 * result of the entity's collision with another entity. Do note that any
	 * entity making such call should always have their structure independent of
	 * the body as it will be destroyed!
	 * 
	 * @param body
	 */
	public void requestBodyDestruction(Body body) {
		this.destroyedBodies.add(body);
	}
	
	public void setSoundPlayer(CollisionSoundEntity soundPlayer){
	    this.soundPlayer = soundPlayer;
	}
	
	public void collisionSound(float dist){
	    if(soundPlayer != null){
	        Random rand = new Random();
            // Picks either "collision1" or "collision2". No sound plays until a sound player has
            // been set.
            int i = rand.nextInt(2) + 1; // Génère un nombre aléatoire entre 1 et 2
            soundPlayer.playAudio("collision" + i, dist);
	    }
    }
    
    public Random getRandom(){
        return this.random;
    }
    private Random random = new Random();
}
