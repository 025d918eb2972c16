/*
 * Fills space around the player's sun with randomly placed content, tracked in square chunks 40
 * physics units wide. Each update first drops chunks whose centre is too far from the sun,
 * deleting their entities or handing them to a still-tracked chunk they drifted into. It then
 * generates every missing chunk in the window around the sun. populatedAreas records which chunks
 * exist and which entities each owns. Keys compare by grid coordinates, so a newly built Area
 * finds an existing entry.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.jbox2d.common.Vec2;
import org.newdawn.slick.GameContainer;

public class SpacePopulatorEntity extends Entity {
    private static final float ASTEROID_FIELD_EXTENT = 2.5f;
    private static final float SPACE_CHUNK_SIZE = 40f;
    private static final float SPACE_GENERATION_RANGE = 40f;
    /**
     * A chunk is dropped once its centre is more than two chunk widths, 80 units, from the sun.
     */
    private static final float SPACE_DESPAWN_RANGE = SPACE_CHUNK_SIZE * 2f;
    private HashMap<Area,List<Entity>> populatedAreas = new HashMap<>();

    public SpacePopulatorEntity(EntityDescriptor descriptor) {
        super(descriptor);
    }

    public void update(int dt, GameWorld world, GameContainer container) {
        super.update(dt, world, container);

        Sun playerSun = world.getEntities().getOne(Sun.class);

        Vec2 sunPos = playerSun.getBody().getPosition();

        Iterator<Area> it = populatedAreas.keySet().iterator();
        Vec2 cp = new Vec2();
        while (it.hasNext()) {
            Area a = it.next();
            cp.x = a.getCenterX();
            cp.y = a.getCenterY();
            // For example, with the sun at (0, 0), chunk (2, 0) has its centre at (100, 20), about
            // 102 away, so it is dropped.
            if (sunPos.sub(cp).length() > SPACE_DESPAWN_RANGE) {
                List<Entity> entities = populatedAreas.get(a);
                for (Entity e : entities) {
                    // An entity that has left its chunk moves to the chunk now under it if that
                    // chunk is still tracked. Otherwise, and for entities still inside or without
                    // a body, it is removed from the world.
                    if (e.getBody() != null && !a.contains(e.getBody().getPosition())) {
                        Area n = getArea(e.getBody().getPosition());
                        if (populatedAreas.containsKey(n)) {
                            populatedAreas.get(n).add(e);
                        } else {
                            world.getEntities().remove(e);
                        }
                    } else {
                        world.getEntities().remove(e);
                    }
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the key set.
                it.remove();
            }
        }

        // Generation runs after despawning, so every chunk in the window that is not tracked gets
        // filled this update.
        for (Area a : getNearbyAreas(sunPos)) {
            if (!populatedAreas.containsKey(a))
                populatedAreas.put(a, populate(world, a));
        }
    }

    private List<Entity> populate(GameWorld world, Area a) {
        ArrayList<Entity> ret = new ArrayList<>();
        Random r = world.getRandom();
        // Each chunk gets 5 to 9 candidate points spread uniformly over its square.
        Vec2[] points = a.generateRandomPoints(r, r.nextInt(5) + 5);
        for (Vec2 point : points) {
            // Points within 5 units of the world origin are skipped, leaving the starting region
            // empty.
            if (point.length() > 5f) {
                // Out of nine outcomes: 0 to 4 give an asteroid field, 5 an enemy sun, 6 a planet
                // with one moon, 7 a coloured planet with one to three moons, and 8 nothing.
                int type = r.nextInt(9);
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // A field holds 9 to 17 meteorites, each within 2.5 units of the point on
                        // each axis.
                        int count = r.nextInt(9) + 9;
                        for (int i = 0; i < count; i++) {
                            float x = (r.nextFloat() * 2f - 1f) * ASTEROID_FIELD_EXTENT;
                            float y = (r.nextFloat() * 2f - 1f) * ASTEROID_FIELD_EXTENT;
                            Entity meteorite = world.getLoader().create(r.nextBoolean() ? "meteorite" : "meteoriteBig");
                            meteorite.setPos(point.x * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                            world.getEntities().add(meteorite);
                            // The entity is first placed at the field centre by pixel position;
                            // then its body is moved to its own offset in physics units.
                            meteorite.getBody().setTransform(new Vec2(point.x + x, point.y + y), r.nextFloat() * 360f);
                            // Sleeping bodies are not simulated until something wakes them.
                            meteorite.getBody().setAwake(false);
                            ret.add(meteorite);
                        }
                    }
                    break;
                    case 5: {
                        Entity sun = world.getLoader().create("enemysun");
                        sun.setPos(point.x * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                        world.getEntities().add(sun);
                        ret.add(sun);
                    }
                    break;
                    case 6: {
                        PhysicsEntity planet = (PhysicsEntity) world.getLoader().create("planet");
                        planet.setPos(point.x * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                        world.getEntities().add(planet);
                        ret.add(planet);

                        PhysicsEntity moon = (PhysicsEntity) world.getLoader().create("moon");
                        moon.setPos((point.x + 1f) * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                        world.getEntities().add(moon);
                        ret.add(moon);
                        moon.createOrbit(world, planet, 0.8f, 0.5f);
                    }
                    break;
                    case 7: {
                        PhysicsEntity planet = (PhysicsEntity) world.getLoader().create(r.nextBoolean() ? "redplanet" : "greenplanet");
                        planet.setPos(point.x * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                        world.getEntities().add(planet);
                        ret.add(planet);

                        // Moon i starts 1 + 0.4i units to the right, and its orbit parameters grow
                        // by 0.4 per moon. For example, the third moon starts 1.8 out and uses 1.6
                        // and 1.3.
                        int moonCount = r.nextInt(3) + 1;
                        for (int i = 0; i < moonCount; i++) {
                            PhysicsEntity moon = (PhysicsEntity) world.getLoader().create("moon");
                            moon.setPos((point.x + 1f + 0.4f * i) * GameWorld.PHYSICS_SCALE, point.y * GameWorld.PHYSICS_SCALE);
                            world.getEntities().add(moon);
                            ret.add(moon);
                            moon.createOrbit(world, planet, 0.8f + 0.4f * i, 0.5f + 0.4f * i);
                        }
                    }
                    break;
                    case 8: {
                    }
                    break;
                }
            }
        }
        return ret;
    }

    private List<Area> getNearbyAreas(Vec2 pos) {
        // Spanning 40 units each way covers three chunk columns; x = 10 gives -1 to 1, so nine
        // chunks surround the sun.
        int fromX = (int) Math.floor((pos.x - SPACE_GENERATION_RANGE) / SPACE_CHUNK_SIZE);
        int toX = (int) Math.floor((pos.x + SPACE_GENERATION_RANGE) / SPACE_CHUNK_SIZE);

        int fromY = (int) Math.floor((pos.y - SPACE_GENERATION_RANGE) / SPACE_CHUNK_SIZE);
        int toY = (int) Math.floor((pos.y + SPACE_GENERATION_RANGE) / SPACE_CHUNK_SIZE);

        ArrayList<Area> areas = new ArrayList<>();
        for (int i = fromX; i <= toX; i++) {
            for (int j = fromY; j <= toY; j++) {
                areas.add(new Area(i, j));
            }
        }
        return areas;
    }

    private Area getArea(Vec2 pos) {
        // Floor, unlike truncation, keeps negative coordinates in the right chunk: x = -5 falls in
        // chunk -1, not 0.
        int x = (int) Math.floor(pos.x / SPACE_CHUNK_SIZE);
        int y = (int) Math.floor(pos.y / SPACE_CHUNK_SIZE);
        return new Area(x, y);
    }

    private static class Area {
        public final int x, y;

        public Area(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public boolean contains(Vec2 p) {
            // Both edges are inclusive, so a point on a shared edge is contained by two
            // neighbours, while getArea assigns it to the higher one.
            return (p.x >= getMinX() && p.x <= getMaxX() && p.y >= getMinY() && p.y <= getMaxY());
        }

        public float getMaxX() {
            return x * SPACE_CHUNK_SIZE + SPACE_CHUNK_SIZE;
        }

        public float getMaxY() {
            return y * SPACE_CHUNK_SIZE + SPACE_CHUNK_SIZE;
        }

        public float getMinX() {
            return x * SPACE_CHUNK_SIZE;
        }

        public float getMinY() {
            return y * SPACE_CHUNK_SIZE;
        }

        public float getCenterX() {
            return x * SPACE_CHUNK_SIZE + SPACE_CHUNK_SIZE * 0.5f;
        }

        public float getCenterY() {
            return y * SPACE_CHUNK_SIZE + SPACE_CHUNK_SIZE * 0.5f;
        }

        public float getWidth() {
            return SPACE_CHUNK_SIZE;
        }

        public float getHeight() {
            return SPACE_CHUNK_SIZE;
        }

        public Vec2[] generateRandomPoints(Random r, int n) {
            Vec2[] points = new Vec2[n];
            for (int i = 0; i < n; i++) {
                points[i] = new Vec2(getMinX() + getWidth() * r.nextFloat(), getMinY() + getHeight() * r.nextFloat());
            }
            return points;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Area) {
                Area a = (Area)obj;
                // Equality on grid coordinates alone is what lets newly built Areas match existing
                // map keys.
                return (this.x == a.x && this.y == a.y);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Integer.hashCode is the value itself, so this is x + 1337y, and equal Areas always
            // hash alike.
            return Integer.valueOf(this.x).hashCode() + Integer.valueOf(this.y).hashCode() * 1337;
        }
    }
}
