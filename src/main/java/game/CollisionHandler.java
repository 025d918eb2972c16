package game;

import game.entities.Entity;
import game.world.GameWorld;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Typed callback for one ordered pair of entity classes; CollisionManager calls it only when both
 * entities match the pair's classes.
 */
public interface CollisionHandler<A extends Entity, B extends Entity> {

    /**
     * Collision started
     *
     * @param world the game world
     * @param a first entity
     * @param b second entity
     * @param contact the full contact
     */
    void beginContact(GameWorld world, A a, B b, Contact contact);

    /**
     * Collision ended
     *
     * @param world the game world
     * @param a first entity
     * @param b second entity
     * @param contact the full contact
     */
    void endContact(GameWorld world, A a, B b, Contact contact);

    /**
     * Called after the physics step has resolved the contact, with the impulse it applied.
     */
    void postSolve(GameWorld world, A a, B b, Contact contact, ContactImpulse impulse);

    /**
     * Called before the contact is solved, with the manifold from the previous step.
     */
    void preSolve(GameWorld world, A a, B b, Contact contact, Manifold oldManifold);
}
