package game.engine;

import org.newdawn.slick.geom.Vector2f;

/**
 * An axis aligned box given relative to the position of its owner. The owner's position is passed
 * in whenever the box is measured, so one box may serve many owners.
 */
public class BoundingBox {

	/**
	 * Offsets from the owner's position, not world coordinates; they only become positions once an
	 * owner's position is added.
	 */
	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public BoundingBox(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getMinX(Vector2f pos) {
		return getMinX(pos.x, pos.y);
	}

	public float getMinX(float posX, float posY) {
		return posX + x;
	}

	public float getMinY(Vector2f pos) {
		return getMinY(pos.x, pos.y);
	}

	public float getMinY(float posX, float posY) {
		return posY + y;
	}

	public float getMaxX(Vector2f pos) {
		return getMaxX(pos.x, pos.y);
	}

	public float getMaxX(float posX, float posY) {
		// Example: the box (-50, -50, 100, 100) placed at (450, 0) spans x from 400 to 500.
		return posX + x + width;
	}

	public float getMaxY(Vector2f pos) {
		return getMaxY(pos.x, pos.y);
	}

	public float getMaxY(float posX, float posY) {
		return posY + y + height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Whether this box placed at pos overlaps other placed at otherPos. Boxes that only touch at an
	 * edge count as overlapping.
	 */
	public boolean intersects(Vector2f pos, BoundingBox other, Vector2f otherPos) {
		// Both axes must overlap. With <= a zero-size box lying exactly on an edge still counts as
		// a hit.
		return getMinX(pos) <= other.getMaxX(otherPos) && other.getMinX(otherPos) <= getMaxX(pos)
				&& getMinY(pos) <= other.getMaxY(otherPos) && other.getMinY(otherPos) <= getMaxY(pos);
	}
}
