/*
 * Gives every CollisionHandler callback an empty body, so a subclass overrides only the phases it
 * reacts to. The game's anonymous collision rules use it this way and override beginContact alone.
 */
package game;

import game.entities.Entity;
import game.world.GameWorld;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public abstract class CollisionAdapter<A extends Entity, B extends Entity> implements CollisionHandler<A, B> {

    public void beginContact(GameWorld world, A entityA, B entityB, Contact contact) {}

    public void endContact(GameWorld world, A entityA, B entityB, Contact contact) {}

    public void postSolve(GameWorld world, A entityA, B entityB, Contact contact, ContactImpulse impulse) {}

    public void preSolve(GameWorld world, A entityA, B entityB, Contact contact, Manifold manifold) {}
}
