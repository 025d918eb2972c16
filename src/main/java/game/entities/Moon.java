/*
 * Drives a moon that is either free or orbiting. While it orbits the player planet, holding the
 * left mouse button fires a laser toward the cursor. The shot is clamped to a maximum range and
 * jittered, then cast as a physics ray that calls laserDamage on what it reports. A free moon
 * instead tries to join the planet's orbit when it is close, moves at a similar speed and travels
 * in a nearly parallel direction; it takes the first free orbit slot. render marks free moons with
 * green corner brackets and briefly draws the shot as a red line.
 */
package game.entities;

import game.engine.BoundingBox;
import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jbox2d.callbacks.RayCastCallback;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Vector2f;

/**
 * The main player interactable for the game
 */
public class Moon extends PhysicsEntity {

    /**
     * Used twice: as the capture range for starting an orbit and as the largest allowed orbit
     * distance, both in physics units.
     */
    private static final float MAX_ORBIT_DISTANCE = 3;
    private static final float MAX_VELOCITY_DIFFERENCE = 1;

    private static final float MIN_ORBIT_DISTANCE = 1;
    private static final float DELTA_ORBIT_DISTANCE = 0.3f;

    /**
     * Timers are counted in the same units as dt.
     */
    private static final int SHOT_DURATION = 50;
    private static final int COOLDOWN_MAX = 200;
    private static final int COOLDOWN_MIN = 100;
    private static final float MAX_SHOT_DISTANCE = 5;

    private int cooldown;
    private int shotTime;
    private Vec2 shot;

    public Moon(EntityDescriptor descriptor) {
        super(descriptor);
        cooldown = 0;
        shotTime = 0;
        transformedRendering = false;

        shot = null;
    }

    @Override
    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        if (isInOrbit() == true) {

            PlayerPlanet player = world.getEntities().getOne(PlayerPlanet.class);
            final Body pb = player.getBody();

            if (pb != null && getOrbitTarget().equals(player)) {

                // Both timers count down only while the moon orbits the player, and they may go
                // below zero.
                cooldown -= dt;
                shotTime -= dt;

                if (cooldown <= 0 && container.getInput().isMouseButtonDown(Input.MOUSE_LEFT_BUTTON) && getBody() != null) {

                    int mx = container.getInput().getMouseX();
                    int my = container.getInput().getMouseY();

                    BoundingBox sb = world.getCamera().getScreenBounds();
                    Vector2f sp = world.getCamera().getScreenPos();

                    // Mouse pixels are mapped through the camera's screen bounds to world pixels.
                    // For example, mx 400 of an 800 px window with bounds starting at -500 and
                    // 1000 wide gives x 0.
                    float x = sb.getMinX(sp) + (float) mx / container.getWidth() * sb.getWidth();
                    float y = sb.getMinY(sp) + (float) my / container.getHeight() * sb.getHeight();

                    final Vec2 origin = getBody().getPosition().clone();
                    final Vec2 hitPos = new Vec2(x / GameWorld.PHYSICS_SCALE, y / GameWorld.PHYSICS_SCALE);

                    Vec2 delta = hitPos.sub(origin);
                    // Clamps the shot to MAX_SHOT_DISTANCE. A delta of (6, 8) has length 10, so it
                    // is scaled by 0.5 to (3, 4) and hitPos becomes origin plus (3, 4).
                    if (delta.length() > MAX_SHOT_DISTANCE) {
                        delta.mulLocal(MAX_SHOT_DISTANCE / delta.length());
                        hitPos.set(origin);
                        hitPos.addLocal(delta);
                    }

                    // nextInt(100) yields 0 to 99, so the cooldown is 100 to 199. Adding
                    // SHOT_DURATION gives 150 to 249, which leaves 100 to 199 after the red line
                    // disappears.
                    cooldown = COOLDOWN_MIN + world.getRandom().nextInt(COOLDOWN_MAX - COOLDOWN_MIN);
                    cooldown += SHOT_DURATION;
                    shotTime = SHOT_DURATION;


                    final Vector2f v = new Vector2f(hitPos.x, hitPos.y);
                    // The same random value in [-1, 1) is added to x and y, so the shot shifts
                    // along a diagonal. This happens after clamping, so the target can lie
                    // slightly beyond MAX_SHOT_DISTANCE.
                    v.add(new Vector2f(1, 1).scale(world.getRandom().nextFloat() * 2 - 1));
                    hitPos.x = v.x;
                    hitPos.y = v.y;
                    
                    // The callback overwrites hitPos, so the ray endpoint is passed as a clone to
                    // keep it fixed during the cast.
                    RayCastCallback rayCast = new RayCastCallback() {

                        @Override
                        public float reportFixture(Fixture f, Vec2 p, Vec2 n, float fraction) {

                            Object o = f.getBody().getUserData();

                            if (o.equals(Moon.this) == true) {
                                return -1; // Ignore the cast origin body
                            }

                            // Alter the position of the hitPos so we can draw it if we need
                            hitPos.set(p);

                            ((PhysicsEntity) o).laserDamage(world, Moon.this, p.x, p.y);

                            // Returning the fraction clips the ray at this hit, so later reports
                            // can only be nearer ones.
                            return fraction;
                        }

                    };

                    // Cast a ray from the playermoon towards the mouse position
                    world.getPhysicsWorld().raycast(rayCast, getBody().getPosition(), hitPos.clone());

                    playAudio("laser", 0);

                    // shot keeps the last reported hit point, or the jittered target if nothing
                    // was hit. render draws it while shotTime is positive.
                    shot = hitPos;

                }

            }

        } else {

            PlayerPlanet player = world.getEntities().getOne(PlayerPlanet.class);

            final Body pb = player.getBody();
            final Body pa = getBody();

            if (pb != null && pa != null) {
                final Vec2 a = pa.getPosition();
                final Vec2 b = pb.getPosition();

                // Clones are needed because the velocity vectors are normalised below.
                final Vec2 va = pa.getLinearVelocity().clone();
                final Vec2 vb = pb.getLinearVelocity().clone();

                // Attempt to make orbit
                if (a.sub(b).length() < MAX_ORBIT_DISTANCE && Math.abs(va.length() - vb.length()) < MAX_VELOCITY_DIFFERENCE) {

                    // Copies are normalised, so the bodies keep their speeds; the check only
                    // compares direction.
                    va.normalize();
                    vb.normalize();

                    // If the "velocity planes" are synchronised enough
                    if (Math.abs(Vec2.dot(va, vb)) > 0.8f) {

                        // A sorted copy leaves the planet's own orbiter list in its order.
                        ArrayList<PhysicsEntity> orbiters = new ArrayList<>(player.getOrbiters());

                        // Sort by distance!
                        Collections.sort(orbiters, new DistanceComparator());

                        // Stays above MAX_ORBIT_DISTANCE unless a free orbit slot is found
                        float distance = Float.MAX_VALUE;

                        if (orbiters.isEmpty() == true) {
                            distance = MIN_ORBIT_DISTANCE;
                        } else {

                            // Only gaps above each orbiter are checked. A single orbiter at 2.0
                            // yields 2.3, not the empty space below it.
                            for (int i = 0; i < orbiters.size(); i++) {

                                float first = orbiters.get(i).getOrbitDistance();

                                // At the last orbiter, take the slot just above it
                                if (i == orbiters.size() - 1) {
                                    distance = first + DELTA_ORBIT_DISTANCE;
                                } else {
                                    float second = orbiters.get(i + 1).getOrbitDistance();

                                    // Larger margins are required between the orbit
                                    if (second - first >= DELTA_ORBIT_DISTANCE * 2) {
                                        // A gap of at least 0.6 fits a new orbit 0.3 above the
                                        // lower one. Orbiters at 1.0 and 2.0 give 1.3.
                                        distance = first + DELTA_ORBIT_DISTANCE;
                                        break;
                                    }
                                }
                            }

                        }

                        // A slot past the limit, such as 3.1 after an orbiter at 2.8, means no
                        // orbit is made. Speed runs from 2.5 at distance 1 to 3.5 at distance 3.
                        if (distance <= MAX_ORBIT_DISTANCE) {
                            // Farther orbits get a higher orbit speed
                            createOrbit(world, player, distance, 2.0f + 0.5f * distance);
                        }

                    }

                }

            }
        }

    }

    @Override
    public void render(Graphics g, GameWorld world, GameContainer container) {

        applyTransform(g);

        super.render(g, world, container);

        // Mark free moons with corner brackets around their bounds
        if (isInOrbit() == false) {

            BoundingBox b = getBounds();

            // Bounds are read with a zero offset because the entity transform already places the
            // origin at the moon.
            float x1 = b.getMinX(0, 0);
            float y1 = b.getMinY(0, 0);
            float x2 = b.getMaxX(0, 0);
            float y2 = b.getMaxY(0, 0);

            g.setColor(Color.green);
            g.drawLine(x1, y1, x1 + 5, y1);
            g.drawLine(x1, y1, x1, y1 + 5);

            g.drawLine(x2, y2, x2 - 5, y2);
            g.drawLine(x2, y2, x2, y2 - 5);

            g.drawLine(x1, y2, x1 + 5, y2);
            g.drawLine(x1, y2, x1, y2 - 5);

            g.drawLine(x2, y1, x2 - 5, y1);
            g.drawLine(x2, y1, x2, y1 + 5);
        }

        applyInverseTransform(g);

        if (shotTime > 0) {
            g.setColor(Color.red);
            // The line is drawn after the inverse transform, in world pixels, so shot is scaled up
            // from physics units.
            g.drawLine(getPos().x, getPos().y, shot.x * GameWorld.PHYSICS_SCALE, shot.y * GameWorld.PHYSICS_SCALE);
        }
    }

    /**
     * A comparator for ordering PhysicsEntities by their orbit distance.
     */
    private static class DistanceComparator implements Comparator<PhysicsEntity> {

        @Override
        public int compare(PhysicsEntity a, PhysicsEntity b) {
            // Orders orbiters from the nearest orbit distance to the farthest.
            return Float.valueOf(a.getOrbitDistance()).compareTo(b.getOrbitDistance());
        }
    }

}
