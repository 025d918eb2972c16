package game.engine;

import game.entities.Entity;
import game.world.GameWorld;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Vector2f;

/**
 * A very simple camera system that can focus on a given entity and do some
 * calculations.
 */
public class GameCamera {
	/**
	 * At full speed the view leads the entity by 175 / 0.3 ≈ 583 world units; at rest it sits on
	 * the entity.
	 */
	private static final float
			MAX_SPEED_OFFSET         = 175.0f, //Controlls how much the view should move from the center of the focused entity
			MAX_SCALE_SPEED          = 8f,
			MIN_SCALE              = 0.3f, //Zoomed out
			MAX_SCALE              = 0.5f; //Zoomed in;
	private Entity stalked;
	private float scale = 1f;  //1 here is default zoom.
	private BoundingBox screenBounds;
	private Vector2f screenPos = new Vector2f(0,0);

	/**
	 * Lets you set the scale
	 * @param scale
	 */

	public void setScale(float scale){
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}
	
	/**
		 * Sets what entity to follow.
		 * @param stalked 
		 */
		public void attach(Entity stalked) {
			this.stalked = stalked;
		}

		/**
		 * Initialize method, which creates the bounding box, sets the position etc.
		 * @param screenWidth
		 * @param screenHeight
		 */
		public void init(int screenWidth, int screenHeight) {
			screenPos = new Vector2f(0, 0);
			// Bounds are in world units and centred on the origin; for example 800 px at scale 0.5
			// gives a width of 1600.
			screenBounds = new BoundingBox(-(screenWidth/scale)/2, -(screenHeight/scale)/2, screenWidth/scale, screenHeight/scale);
		}

		/**
		 * The update method - it's per frame we check what the stalked entity is doing
		 * @param world, the game world.
		 * @param dt, how long last frame lasted.
		 */
	public void update(GameWorld world, int dt){

		// Without a body the camera keeps its last position and zoom.
		if(stalked == null || stalked.getBody() == null){ return; }
		Vec2 dir = stalked.getBody().getLinearVelocity().clone();
		float speed = dir.length();
		dir.normalize();
		Vector2f pos = stalked.getPos();

		// The faster the entity moves, the further the camera zooms out and looks ahead
		float normalizedSpeed = Math.min(1, speed / MAX_SCALE_SPEED);
		// Worked example: speed 4 gives normalizedSpeed = 0.5, s = 0.3 + 0.2 * 0.5 = 0.4, and a
		// look-ahead of 175 * 0.5 / 0.4 = 218.75.
		float s = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - normalizedSpeed);

		dir = dir.mul((float) (MAX_SPEED_OFFSET * Math.pow(normalizedSpeed, 1) / s));
		setScale(s);
		// Bounds use a fixed 800x600 size, not the container's actual size.
		updateBounds(800, 600);

		screenPos.set(pos.x + dir.x, pos.y + dir.y);
	}
	
	private void updateBounds(int screenWidth, int screenHeight) {
		screenBounds = new BoundingBox(-(screenWidth/scale)/2, -(screenHeight/scale)/2, 
		screenWidth/scale, screenHeight/scale);
	}
	
	public BoundingBox getScreenBounds() {
		// Before init this returns an empty box at the origin instead of null.
		if(screenBounds == null) return new BoundingBox(0, 0, 0, 0);
		return screenBounds;
	}
	
	public Vector2f getScreenPos() {
		return screenPos;
	}

	/**
	 * The transform, used before drawing background and foreground in the
	 * container class. Changes the translation so that the view is centered on
	 * what the camera is stalking.
	 *
	 * @param g
	 * @param container
	 */
	public void applyTransform(Graphics g, GameContainer container) {
		g.translate(container.getWidth() / 2f, container.getHeight() / 2f);

		g.scale(scale, scale);

		// Rounding snaps the view to whole units, which avoids sub-pixel shimmer.
		g.translate(-Math.round(screenPos.x), -Math.round(screenPos.y));
	}

	/**
	 * Should be used after rendering the stuff influenced by the camera, this
	 * removes the camera stuff so GUI and debugging text is drawn properly
	 *
	 * @param g
	 * @param container
	 */
	public void applyInverseTransform(Graphics g, GameContainer container) {

		// Undoes applyTransform step by step in reverse order; scale and screenPos must not change
		// between the two calls, or the graphics state drifts.
		g.translate(Math.round(screenPos.x), Math.round(screenPos.y));

		g.scale(1 / scale, 1 / scale);

		g.translate(-container.getWidth() / 2f, -container.getHeight() / 2f);
	}
}
