/*
 * Runs the title screen: a three-entry menu and an about page, chosen by two enum fields that
 * update() changes on key presses and render() reads to decide what to draw. init loads the
 * background image, the looping music and a short sound that plays on each menu action. enter
 * resets the selection and page and starts the music, and leave fades it out. Picking start
 * re-initialises the game state and moves into it with one-second fades, and picking exit ends the
 * process.
 */
package game;

import game.engine.util.ImageUtil;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;
import org.newdawn.slick.state.transition.FadeInTransition;
import org.newdawn.slick.state.transition.FadeOutTransition;

/**
 * This game was made during Ludum Dare #23
 */
public class MyTinyWorldTitle extends BasicGameState {

	/**
	 * Represents the different kind of pages in the menu
	 */
	public enum TitleState {

		menu, about
	}

	/**
	 * Represents the different options in the menu
	 */
	private static enum MenuOption {

		start, about, exit
	}

	/**
	 * The order must match MenuOption, because render highlights the entry whose index equals
	 * currentOption's ordinal, so index 0 is shown for start.
	 */
	private static final String[] OPTIONS = new String[]{
		"Start game", "About", "Exit game"
	};
	private MenuOption currentOption;
	private TitleState state;
	private Image titleImage;
	private Music titleMusic;
	private Sound titleSound;

	@Override
	public void init(GameContainer container, StateBasedGame game) throws SlickException {
		this.currentOption = MenuOption.start;
		this.state = TitleState.menu;

		this.titleImage = ImageUtil.load("/assets/graphics/title_screen.png");
		this.titleMusic = new Music("/assets/audio/last_world_intro.ogg", true);
		this.titleSound = new Sound("/assets/audio/start_1.ogg");
	}

	@Override
	public void enter(GameContainer container, StateBasedGame game) throws SlickException {
		super.enter(container, game);

		// Resetting on every enter means that coming back from the game always shows the menu page
		// with the first option selected.
		this.currentOption = MenuOption.start;
		this.state = TitleState.menu;
		this.titleMusic.loop();
	}

	@Override
	public void leave(GameContainer container, StateBasedGame game) throws SlickException {
		super.leave(container, game);
		// The volume falls to zero over 1000 ms and the music then stops, so the loop() call in
		// enter starts it again next time.
		titleMusic.fade(1000, 0f, true);
	}

	@Override
	public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
		if (this.state == TitleState.menu) {
			if (container.getInput().isKeyPressed(Input.KEY_ENTER)) {
				switch (this.currentOption) {
					case start:
						this.titleSound.play();
						// The game state's init is called again before each start, ahead of the
						// transition, instead of only once when the game is set up.
						game.getState(MyTinyWorldState.game.ordinal()).init(container, game);
						game.enterState(MyTinyWorldState.game.ordinal(),
								new FadeOutTransition(Color.black, 1000),
								new FadeInTransition(Color.black, 1000));
						break;

					case about:
						this.state = TitleState.about;
						this.titleSound.play();
						break;

					case exit:
						System.exit(0);
						break;
				}
			} else if (container.getInput().isKeyPressed(Input.KEY_DOWN)) {
				// The selection is clamped, not wrapped: pressing down on exit (ordinal 2) gives
				// min(2, 3) = 2, so it stays put, though the sound still plays.
				int i = Math.min(MenuOption.values().length - 1,
						this.currentOption.ordinal() + 1);
				this.currentOption = MenuOption.values()[i];
				this.titleSound.play();
			} else if (container.getInput().isKeyPressed(Input.KEY_UP)) {
				// Pressing up on start gives max(0, -1) = 0, so the first entry stays selected.
				int i = Math.max(0,
						this.currentOption.ordinal() - 1);

				this.currentOption = MenuOption.values()[i];
				this.titleSound.play();
			}
		} else if (this.state == TitleState.about) {
			if (container.getInput().isKeyPressed(Input.KEY_ENTER)) {
				this.state = TitleState.menu;
				this.titleSound.play();
			}
		}
	}

	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g) throws SlickException {
		// Push and pop bracket the drawing so the transform in effect before render is restored
		// afterwards.
		g.pushTransform();
		if (this.state == TitleState.menu) {
			// The image is stretched to the window size but drawn 100 pixels above the top edge.
			titleImage.draw(0, -100, container.getWidth(), container.getHeight());
			// The first option sits 150 pixels above the bottom, and each entry moves down by one
			// font line height, so in a 600-pixel window the entries start at y = 450.
			float y = container.getHeight()-150;
			for (int i = 0; i < OPTIONS.length; i++) {
				String text;

				if (i == this.currentOption.ordinal()) {
					// The markers are added before the width is measured, so the highlighted entry
					// is centred with its arrows included.
					text = "> " + OPTIONS[i] + " <";
				} else {
					text = OPTIONS[i];
				}

				int textWidth = g.getFont().getWidth(text);
				g.setColor(Color.white);
				g.drawString(text, (float) container.getWidth() / 2 - (textWidth / 2f), y);
				y += g.getFont().getLineHeight();

			}

		} else if (this.state == TitleState.about) {
			titleImage.draw(0, -100, container.getWidth(), container.getHeight());
			StringBuilder sb = new StringBuilder();
			sb.append("This game was made during 72 hours for the Ludum Dare #23 jam.\n");
			sb.append("The development team consisted of: \n");
			sb.append("* Alice Meadow - Graphics and sound\n");
			sb.append("* Bruno Fairweather - Programmer\n");
			sb.append("* Carl Stonebridge - Programmer\n");
			sb.append("* Dana Riverton - Programmer\n");
			sb.append("* Erik Mossgrove - Programmer and coffee maker");

			// The size of the whole multi-line text is measured, so it is centred horizontally and
			// its bottom sits one line height above the window's bottom edge.
			int w = g.getFont().getWidth(sb.toString());
			int h = g.getFont().getHeight(sb.toString());
			g.setColor(Color.white);
			g.drawString(sb.toString(), (float) container.getWidth() / 2 - (w / 2f),
					container.getHeight() - h - g.getFont().getLineHeight());

		}
		g.popTransform();
	}

	@Override
	public int getID() {
		// The ID is an enum ordinal and must differ from the game state's ordinal, which update
		// passes to enterState.
		return MyTinyWorldState.title.ordinal();
	}
}
