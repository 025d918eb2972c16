/*
 * Checks that intersects counts boxes touching at an edge, both against the camera's screen box
 * and with offsets added to an owner's position.
 */
package game.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.geom.Vector2f;

class BoundingBoxTest {

	@Test
	void theCameraSeesABoxUpToTheScreenEdges() {
		GameCamera camera = new GameCamera();
		camera.init(800, 600);
		BoundingBox screen = camera.getScreenBounds();
		Vector2f screenPos = camera.getScreenPos();
		BoundingBox sprite = new BoundingBox(-50, -50, 100, 100);

		// The sprite reaches 50 either side of its position, so at x 450 its min x is 400. The
		// test therefore expects the placed screen box to end at x 400 and y -300, and, in the
		// reversed checks, at x -400 and y 300.
		assertTrue(sprite.intersects(new Vector2f(450, 0), screen, screenPos));
		assertFalse(sprite.intersects(new Vector2f(451, 0), screen, screenPos));
		assertTrue(sprite.intersects(new Vector2f(0, -350), screen, screenPos));
		assertFalse(sprite.intersects(new Vector2f(0, -351), screen, screenPos));
		assertTrue(screen.intersects(screenPos, sprite, new Vector2f(-450, 350)));
		assertFalse(screen.intersects(screenPos, sprite, new Vector2f(-451, 350)));
	}

	@Test
	void offsetsPlaceTheBoxAwayFromItsOwner() {
		// For an owner at 100, 100 this box spans x 110 to 115 and y 120 to 125, so a point at x
		// 109 or y 126 falls just outside.
		BoundingBox box = new BoundingBox(10, 20, 5, 5);
		BoundingBox point = new BoundingBox(0, 0, 0, 0);
		Vector2f owner = new Vector2f(100, 100);

		assertTrue(box.intersects(owner, point, new Vector2f(112, 122)));
		assertFalse(box.intersects(owner, point, new Vector2f(109, 122)));
		assertFalse(box.intersects(owner, point, new Vector2f(112, 126)));
		// overlapping on one axis only is no overlap
		assertFalse(box.intersects(owner, point, new Vector2f(102, 102)));
	}
}
