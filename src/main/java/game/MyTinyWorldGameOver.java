/*
 * Shows the game-over screen: an image stretched over the whole window with a prompt near the
 * bottom. Pressing Enter returns to the title state.
 */
package game;

import game.engine.util.ImageUtil;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

public class MyTinyWorldGameOver extends BasicGameState {

    private Image gameOverImage;
    
    @Override
    public void init(GameContainer container, StateBasedGame game) throws SlickException {
        this.gameOverImage = ImageUtil.load("/assets/graphics/game_over_screen.png");
    }

    @Override
    public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
        if (container.getInput().isKeyPressed(Input.KEY_ENTER)) {
            game.enterState(MyTinyWorldState.title.ordinal());
        }
    }

    @Override
    public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException {
        g.pushTransform();
        this.gameOverImage.draw(0, 0, container.getWidth(), container.getHeight());
        String text = "Press return to go back to the title screen...";
        int textWidth = g.getFont().getWidth(text);
        int textHeight = g.getFont().getHeight(text);
        // The origin moves to the bottom centre, for example (400, 600) in an 800x600 window. x =
        // -textWidth/2 centres the prompt, and y lifts it by its own height plus one line height
        // above the bottom edge.
        g.translate(container.getWidth() / 2.0f, container.getHeight());
        g.setColor(Color.white);
        g.drawString(text, -textWidth / 2.0f, -textHeight - g.getFont().getLineHeight());
        g.popTransform();
    }

    @Override
    public int getID() {
        // ID 0, the ordinal of the gameover constant.
        return MyTinyWorldState.gameover.ordinal();
    }
    
}
