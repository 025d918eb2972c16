/*
 * Runs the playing screen. init builds a GameWorld from XML entity definitions, indexes several
 * entity types and registers the collision rules. It then seeds the world with the sun, the player
 * planet, tutorial and HUD entities, spawners and a column of moons. update steps the world and
 * switches to the game-over state once the player planet is destroyed. render draws the world,
 * then a vignette in screen space. enter and leave start and fade the looping music. Each
 * collision rule is an anonymous CollisionAdapter that acts only in beginContact, may play a
 * collision sound and removes or damages the entities involved.
 */
package game;

import game.engine.loader.EntityLoader;
import game.engine.util.ImageUtil;
import game.entities.ArenaBounds;
import game.entities.BlackHole;
import game.entities.BlackHoleSpawner;
import game.entities.CollisionSoundEntity;
import game.entities.Entity;
import game.entities.Flare;
import game.entities.FlareSpawner;
import game.entities.GravityEntity;
import game.entities.Meteorite;
import game.entities.MeteoriteSpawner;
import game.entities.Moon;
import game.entities.MoonSpawner;
import game.entities.ParticleProvider;
import game.entities.PhysicsEntity;
import game.entities.Planet;
import game.entities.PlanetSpawner;
import game.entities.PlayerPlanet;
import game.entities.Sun;
import game.entities.WaveSpawner;
import game.world.GameWorld;

import org.jbox2d.dynamics.contacts.Contact;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class MyTinyWorldGame extends BasicGameState {
    private static final float ARROW_MARGIN = 40;
    private GameWorld world;
    private EntityLoader loader;
    private Image findArrow;
    private Image vignette;
    private PlayerPlanet playerPlanet;
    /**
     * False after init. Set by enter, or by render when it forces an update first; leave does not
     * reset it.
     */
    private boolean active;
    private Music gameMusic;
    private Entity soundPlayer;
    private long updateTime;
    
    @Override
    public void init(GameContainer container, StateBasedGame game) throws SlickException {
        // The second argument is Slick's streaming hint for this track.
        this.gameMusic = new Music("/assets/audio/main_game_beat.ogg", true);

        Image cursor = ImageUtil.load("/assets/graphics/cursor.png");
        // Hotspot (0, 0) puts the click point at the cursor image's top-left corner.
        container.setMouseCursor(cursor, 0, 0);
        this.findArrow = ImageUtil.load("/assets/graphics/find_arrow.png");
        this.vignette = ImageUtil.load("/assets/graphics/vignette.png");

        this.loader = new EntityLoader("/assets/xml");
        this.world = new GameWorld(this.loader);
        // Gives these classes an index of their own in the entity collection, so lookups by type
        // such as getOne(ParticleProvider.class) do not go through every entity.
        this.world.getEntities().installTypeMapping(PhysicsEntity.class);
        this.world.getEntities().installTypeMapping(GravityEntity.class);
        this.world.getEntities().installTypeMapping(PlayerPlanet.class);
        this.world.getEntities().installTypeMapping(ArenaBounds.class);
        this.world.getEntities().installTypeMapping(ParticleProvider.class);
        this.world.getEntities().installTypeMapping(Moon.class);
        // The camera receives the window size in pixels, 800x600 with the container built in main.
        this.world.getCamera().init(container.getWidth(), container.getHeight());
        
        // Registered before any entity is added, so every contact from the first world step on
        // passes through these rules.
        this.registerCollisionHandlers();
        
        this.world.getEntities().add(this.world.getLoader().create("particleprovider"));
        
        this.world.getEntities().add(this.world.getLoader().create("sun"));
        
        this.playerPlanet = (PlayerPlanet)this.world.getLoader().create("playerplanet");
        this.playerPlanet.setPos(0.0f, -1500.0f);
        // The camera follows this entity. The field is also read by update and by every collision
        // rule for the sound distance.
        this.world.getCamera().attach(playerPlanet);
        this.world.getEntities().add(playerPlanet);

        // Two separate collisionsound entities are created. The first joins the entity collection;
        // the second is only handed to world.setSoundPlayer and is not added.
        this.world.getEntities().add(this.world.getLoader().create("collisionsound"));
        this.world.setSoundPlayer((CollisionSoundEntity)this.world.getLoader().create("collisionsound"));

        this.world.getEntities().add(this.world.getLoader().create("tutorial"));
        this.world.getEntities().add(this.world.getLoader().create("hud"));
        
        ArenaBounds arenaBounds = (ArenaBounds)this.world.getLoader().create("arenabounds");
        this.world.getEntities().add(arenaBounds);
        
        WaveSpawner waveSpawner = (WaveSpawner)this.world.getLoader().create("wavespawner");
        this.world.getEntities().add(waveSpawner);
        
        MeteoriteSpawner meteoriteSpawner = (MeteoriteSpawner)this.world.getLoader().create("meteoritespawner");
        this.world.getEntities().add(meteoriteSpawner);
        
        MoonSpawner moonSpawner = (MoonSpawner)this.world.getLoader().create("moonspawner");
        this.world.getEntities().add(moonSpawner);
        
        PlanetSpawner planetSpawner = (PlanetSpawner)this.world.getLoader().create("planetspawner");
        this.world.getEntities().add(planetSpawner);
        
        FlareSpawner flareSpawner = (FlareSpawner)this.world.getLoader().create("flarespawner");
        this.world.getEntities().add(flareSpawner);
        
        BlackHoleSpawner blackHoleSpawner = (BlackHoleSpawner)this.world.getLoader().create("blackholespawner");
        this.world.getEntities().add(blackHoleSpawner);
        
        BlackHole hole = (BlackHole)this.world.getLoader().create("blackhole");
        hole.setPos(-1000, 100);
        
        // Ten moons stand in a vertical line at x = 1000: i - 5 runs from -5 to 4, so y goes from
        // -5000 to 4000 in steps of 1000.
        for (int i = 0; i < 10; i++) {
            Moon moon = (Moon)this.world.getLoader().create("moon");
            moon.setPos(1000, 1000 * (i - 5));
            this.world.getEntities().add(moon);
        }
        
        this.active = false;
    }
    
    @Override
    public void enter(GameContainer container, StateBasedGame game) throws SlickException {
        super.enter(container, game);
        this.active = true;

        // Slick's loop(pitch, volume): normal pitch at 30 percent volume.
        this.gameMusic.loop(1.0f, 0.3f);
    }

    @Override
    public void leave(GameContainer container, StateBasedGame game) throws SlickException {
        super.leave(container, game);

        // Fades to volume 0 over 1000 ms, then stops the music.
        this.gameMusic.fade(1000, 0.0f, true);
    }

    private void registerCollisionHandlers() {
        // Pairing Flare with Entity makes this rule match every flare contact, so it also runs
        // alongside the Flare-Meteorite and Flare-Moon rules. Because Flare differs from Entity, a
        // mirror entry is stored too, and a flare-flare contact matches both entries; the
        // instanceof test makes both calls do nothing.
        this.world.getCollisionManager().registerHandler(Flare.class, Entity.class, new CollisionAdapter<Flare, Entity> () {
            @Override
            public void beginContact(GameWorld world, Flare entityA, Entity entityB, Contact contact) {
                if (!(entityB instanceof Flare)) {
                    if (entityA.getBody() != null) {
                        // JBox2D's Vec2.sub returns a new vector, so the player's body position is
                        // not changed. The argument is the distance from the player planet to
                        // entityA, and every rule below passes the distance measured the same way.
                        world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                    }
                    // Only Planet instances take damage, equal to the flare's destruction value.
                    if (entityB instanceof Planet) {
                        ((Planet)entityB).applyDamage(entityA.getDestruction(), world);
                    }
                    // Unit vector from the flare toward what it hit, which aims the explosion
                    // emitter. For example, a flare at (0, 0) and a planet at (3, 4) give (0.6,
                    // 0.8).
                    Vector2f dir = new Vector2f(entityB.getPos().x - entityA.getPos().x, entityB.getPos().y - entityA.getPos().y).normalise();
                    spawnExplosion(entityA.getPos(), dir);
                    entityA.despawn(world);
                }
            }
        });
        
        // Like the flare rule, this matches every contact of a black hole. Two touching black
        // holes match both stored entries, so each call removes the other.
        this.world.getCollisionManager().registerHandler(BlackHole.class, Entity.class, new CollisionAdapter<BlackHole, Entity> () {
            @Override
            public void beginContact(GameWorld world, BlackHole entityA, Entity entityB, Contact contact) {
                // The player planet is not removed directly; it takes Integer.MAX_VALUE damage.
                // Every other entity is removed from the collection.
                if (entityB instanceof PlayerPlanet) {
                    if (entityA.getBody() != null && entityB.getBody() != null) {
                        world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                    }
                    ((PlayerPlanet)entityB).applyDamage(Integer.MAX_VALUE, world);
                } else {
                    if (entityA.getBody() != null && entityB.getBody() != null) {
                        world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                    }
                    world.getEntities().remove(entityB);
                }
            }
        });
        
        // Sun with Sun is stored once, with no mirror, so this runs once per contact and removes
        // both suns.
        this.world.getCollisionManager().registerHandler(Sun.class, Sun.class, new CollisionAdapter<Sun, Sun> () {
            @Override
            public void beginContact(GameWorld world, Sun entityA, Sun entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityA);
                world.getEntities().remove(entityB);
            }
        });
        
        // Subclass matching means any Planet type touching a sun gets Integer.MAX_VALUE damage.
        this.world.getCollisionManager().registerHandler(Sun.class, Planet.class, new CollisionAdapter<Sun, Planet> () {
            @Override
            public void beginContact(GameWorld world, Sun entityA, Planet entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                entityB.applyDamage(Integer.MAX_VALUE, world);
            }
        });
        
        this.world.getCollisionManager().registerHandler(Meteorite.class, Sun.class, new CollisionAdapter<Meteorite, Sun> () {
            @Override
            public void beginContact(GameWorld world, Meteorite entityA, Sun entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                // Particles are added at the meteorite's position before the meteorite is removed.
                entityB.addCollisionParticles(entityA.getPos());
                world.getEntities().remove(entityA);
            }
        });
        
        this.world.getCollisionManager().registerHandler(Sun.class, Moon.class, new CollisionAdapter<Sun, Moon> () {
            @Override
            public void beginContact(GameWorld world, Sun entityA, Moon entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityB);
            }
        });
        
        this.world.getCollisionManager().registerHandler(Planet.class, Meteorite.class, new CollisionAdapter<Planet, Meteorite> () {
            @Override
            public void beginContact(GameWorld world, Planet entityA, Meteorite entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                // Removal happens before the damage call, which still reads getDestruction from
                // the removed meteorite object.
                world.getEntities().remove(entityB);
                entityA.applyDamage(entityB.getDestruction(), world);
            }
        });
        
        this.world.getCollisionManager().registerHandler(Planet.class, Moon.class, new CollisionAdapter<Planet, Moon> () {
            @Override
            public void beginContact(GameWorld world, Planet entityA, Moon entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityB);
            }
        });
        
        this.world.getCollisionManager().registerHandler(Meteorite.class, Moon.class, new CollisionAdapter<Meteorite, Moon> () {
            @Override
            public void beginContact(GameWorld world, Meteorite entityA, Moon entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityB);
            }
        });
        
        // This rule and the Flare-Entity rule both match a flare-meteorite contact. This one
        // removes the meteorite and the other despawns the flare and spawns the explosion, in
        // whatever order the handler set yields.
        this.world.getCollisionManager().registerHandler(Flare.class, Meteorite.class, new CollisionAdapter<Flare, Meteorite> () {
            @Override
            public void beginContact(GameWorld world, Flare entityA, Meteorite entityB, Contact contact) {
                if (entityA.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityB);
            }
        });
        
        // Planet with Planet has a single entry, so the rule runs once per contact. A PlayerPlanet
        // takes 2.5 damage and any other planet is removed, so two ordinary planets both vanish.
        this.world.getCollisionManager().registerHandler(Planet.class, Planet.class, new CollisionAdapter<Planet, Planet> () {
            @Override
            public void beginContact(GameWorld world, Planet entityA, Planet entityB, Contact contact) {
                if (entityA.getBody() != null && entityB.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                if (entityA instanceof PlayerPlanet) {
                    entityA.applyDamage(2.5f, world);
                } else {
                    world.getEntities().remove(entityA);
                }
                if (entityB instanceof PlayerPlanet) {
                    entityB.applyDamage(2.5f, world);
                } else {
                    world.getEntities().remove(entityB);
                }
            }
        });
        
        this.world.getCollisionManager().registerHandler(Flare.class, Moon.class, new CollisionAdapter<Flare, Moon> () {
            @Override
            public void beginContact(GameWorld world, Flare entityA, Moon entityB, Contact contact) {
                if (entityA.getBody() != null) {
                    world.collisionSound(playerPlanet.getBody().getPosition().sub(entityA.getBody().getPosition()).length());
                }
                world.getEntities().remove(entityB);
            }
        });
    }
    
    protected void spawnExplosion(Vector2f pos, Vector2f dir) {
        // getOne uses the ParticleProvider type mapping installed in init.
        ParticleProvider pp = this.world.getEntities().getOne(ParticleProvider.class);
        pp.spawnEmitter("suncollision_emitter", pos, dir);
    }

    @Override
    public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException {
        if (!active) {
            // A forced 100 ms step, taken only when render comes before enter, so the first drawn
            // frame shows an updated world.
            update(container, game, 100);
            active = true;
        }
        // Push and pop wrap whatever transform world.render applies, so the vignette is drawn in
        // screen space at the top-left corner.
        g.pushTransform();
        this.world.render(g, container);
        g.popTransform();
        g.drawImage(vignette, 0, 0);
    }

    @Override
    public void update(GameContainer container, StateBasedGame game, int dt) throws SlickException {
        this.world.update(dt, container);
        // Checked after each world step. enterState takes the enum ordinal, 0 for gameover.
        if (this.playerPlanet.isDestroyed()) {
            game.enterState(MyTinyWorldState.gameover.ordinal());
        }
    }

    @Override
    public int getID() {
        // ID 2, the ordinal of the game constant, which enterState calls elsewhere use to reach
        // this screen.
        return MyTinyWorldState.game.ordinal();
    }
}
