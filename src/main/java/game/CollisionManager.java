/*
 * Routes every JBox2D contact callback to handlers registered for a pair of Entity types.
 * registerHandler stores each handler as a TypePair keyed by its two classes. When the classes
 * differ, it also stores a mirrored pair wrapped in InvertHandler. On each contact the listener
 * takes the Entity from each fixture's body user data and offers both to every stored pair. A pair
 * calls its handler only when both entities are instances of its classes, so a handler sees its
 * first-type entity first whichever fixture JBox2D lists first.
 */
package game;

import game.entities.Entity;
import game.world.GameWorld;

import java.util.HashSet;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public class CollisionManager implements ContactListener {
    
    private GameWorld world;
    /**
     * The set compares TypePairs by their two classes only, so registering a pair again, in the
     * same or the opposite order, leaves the earlier handler in place, because HashSet.add keeps
     * an existing equal element. Iteration order is unspecified, and one contact can match several
     * entries through subclass or Entity matches. Those handlers run in no fixed order.
     */
    private HashSet<TypePair<? extends Entity, ? extends Entity>> handlers;
    
    public CollisionManager(GameWorld world) {
        this.world = world;
        this.handlers = new HashSet<TypePair<? extends Entity, ? extends Entity>>();
    }
    
    public <A extends Entity, B extends Entity> void registerHandler(Class<A> typeA, Class<B> typeB, CollisionHandler<A, B> handler) {
        handlers.add(new TypePair<A, B>(typeA, typeB, handler));
        if (!typeA.equals(typeB)) { // avoid duplication of same class collisions
            handlers.add(new TypePair<B, A>(typeB, typeA, new InvertHandler<B, A>(handler)));
        }
    }

    @Override
    public void beginContact(Contact contact) {
        // Precondition: each body's user data is an Entity. Other data fails this cast with
        // ClassCastException. Null passes the cast but makes TypePair's getClass() call throw
        // NullPointerException once any handler is registered.
        Entity entityA = (Entity)contact.getFixtureA().getBody().getUserData();
        Entity entityB = (Entity)contact.getFixtureB().getBody().getUserData();
        for (TypePair<? extends Entity, ? extends Entity> handler: handlers) {
            handler.beginContact(this.world, entityA, entityB, contact);
        }
    }

    /**
     * Same extraction and fan-out as beginContact, for the callback JBox2D makes when two fixtures
     * stop touching.
     */
    @Override
    public void endContact(Contact contact) {
        Entity entityA = (Entity)contact.getFixtureA().getBody().getUserData();
        Entity entityB = (Entity)contact.getFixtureB().getBody().getUserData();
        for (TypePair<? extends Entity, ? extends Entity> handler: handlers) {
            handler.endContact(this.world, entityA, entityB, contact);
        }
    }

    /**
     * Fans out the impulse JBox2D computed for this contact, after the solver step.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Entity entityA = (Entity)contact.getFixtureA().getBody().getUserData();
        Entity entityB = (Entity)contact.getFixtureB().getBody().getUserData();
        for (TypePair<? extends Entity, ? extends Entity> handler: handlers) {
            handler.postSolve(this.world, entityA, entityB, contact, impulse);
        }
    }

    /**
     * Runs before the solver for touching fixtures; the manifold is passed to every handler as is.
     */
    @Override
    public void preSolve(Contact contact, Manifold manifold) {
        Entity entityA = (Entity)contact.getFixtureA().getBody().getUserData();
        Entity entityB = (Entity)contact.getFixtureB().getBody().getUserData();
        for (TypePair<? extends Entity, ? extends Entity> handler: handlers) {
            handler.preSolve(this.world, entityA, entityB, contact, manifold);
        }
    }
    
    /**
     * Lets a handler written for (B, A) be stored under (A, B) by swapping the two entity
     * arguments on every callback. World, contact, impulse and manifold pass through in place.
     */
    private static class InvertHandler<A extends Entity, B extends Entity> implements CollisionHandler<A, B> {

        private CollisionHandler<B, A> handler;
        
        public InvertHandler (CollisionHandler<B, A> handler) {
            this.handler = handler;
        }

        @Override
        public void beginContact(GameWorld world, A a, B b, Contact contact) {
            this.handler.beginContact(world, b, a, contact);
        }

        @Override
        public void endContact(GameWorld world, A a, B b, Contact contact) {
            this.handler.endContact(world, b, a, contact);
        }

        @Override
        public void postSolve(GameWorld world, A a, B b, Contact contact, ContactImpulse impulse) {
            this.handler.postSolve(world, b, a, contact, impulse);
        }

        @Override
        public void preSolve(GameWorld world, A a, B b, Contact contact, Manifold oldManifold) {
            this.handler.preSolve(world, b, a, contact, oldManifold);
        }
    }
    
    /**
     * Registration entry. The two classes act both as the set key and as the dispatch filter,
     * while the handler is carried along and is ignored by equals and hashCode.
     */
    private static class TypePair<A extends Entity, B extends Entity> {
        public final Class<A> typeA;
        public final Class<B> typeB;
        private CollisionHandler<A, B> handler;
        
        public TypePair(Class<A> typeA, Class<B> typeB, CollisionHandler<A, B> handler) {
            this.typeA = typeA;
            this.typeB = typeB;
            this.handler = handler;
        }
        
        public void beginContact(GameWorld world, Entity entityA, Entity entityB, Contact contact) {
            // isAssignableFrom lets subclasses match, so a pair registered for Planet also fires
            // for any subclass of Planet in that slot. cast() then gives the handler its parameter
            // types without an unchecked cast.
            if (this.typeA.isAssignableFrom(entityA.getClass()) && this.typeB.isAssignableFrom(entityB.getClass())) {
                this.handler.beginContact(world, this.typeA.cast(entityA), this.typeB.cast(entityB), contact);
            }
        }

        public void endContact(GameWorld world, Entity entityA, Entity entityB, Contact contact) {
            if (this.typeA.isAssignableFrom(entityA.getClass()) && this.typeB.isAssignableFrom(entityB.getClass())) {
                this.handler.endContact(world, this.typeA.cast(entityA), this.typeB.cast(entityB), contact);
            }
        }

        public void postSolve(GameWorld world, Entity entityA, Entity entityB, Contact contact, ContactImpulse impulse) {
            if (this.typeA.isAssignableFrom(entityA.getClass()) && this.typeB.isAssignableFrom(entityB.getClass())) {
                this.handler.postSolve(world, this.typeA.cast(entityA), this.typeB.cast(entityB), contact, impulse);
            }
        }

        public void preSolve(GameWorld world, Entity entityA, Entity entityB, Contact contact, Manifold oldManifold) {
            if (this.typeA.isAssignableFrom(entityA.getClass()) && this.typeB.isAssignableFrom(entityB.getClass())) {
                this.handler.preSolve(world, this.typeA.cast(entityA), this.typeB.cast(entityB), contact, oldManifold);
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TypePair<?, ?>) {
                TypePair<A, B> o = (TypePair<A, B>)obj;
                return this.typeA.equals(o.typeA) && this.typeB.equals(o.typeB);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // Only typeB is multiplied, so the hash depends on order and a pair and its mirror
            // usually land in different buckets. Integer overflow just wraps around here.
            return this.typeA.hashCode() + this.typeB.hashCode() * 1337;
        }
    }
}
