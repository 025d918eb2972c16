/*
 * Screen IDs: each constant's ordinal (gameover 0, title 1, game 2) is a Slick state ID.
 */
package game;

public enum MyTinyWorldState {
    gameover,
    title,
    game
}
