/*
 * Starts the game as a Slick state-based game. main reads command-line flags into static fields
 * and unpacks the LWJGL native libraries for the operating system unless told to skip. It then
 * opens an 800x600 window. The constructor registers an extra resource location and the vertex
 * array renderer. initStatesList adds the title, game and game-over screens. Other classes read
 * the developer flag through isDeveloperMode.
 */
package game;

import game.engine.util.CustomClasspathLocation;
import game.engine.util.LWJGLException;
import game.engine.util.LWJGLInstaller;
import game.engine.util.OperatingSystem;

import java.io.File;

import javax.swing.JOptionPane;

import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.opengl.renderer.Renderer;
import org.newdawn.slick.state.StateBasedGame;
import org.newdawn.slick.util.ResourceLoader;

public class MyTinyWorld extends StateBasedGame {
    
	private static boolean developerMode = false;
	private static boolean benchmarkMode = false;
	private static boolean skipInstall = false;
	
	public MyTinyWorld() {
		super("Last World - A Ludum Dare #23 game");
		ResourceLoader.addResourceLocation(new CustomClasspathLocation());
		Renderer.setRenderer(Renderer.VERTEX_ARRAY_RENDERER);
	}

	@Override
	public void initStatesList(GameContainer container) throws SlickException {
		// The FPS overlay and the 60 fps cap are applied here as well as in main, keyed by the
		// same flags.
		if (!developerMode) {
			container.setShowFPS(false);
		}
		if (!benchmarkMode) {
			container.setTargetFrameRate(60);
		}
		// Slick makes the first added state the current one, so the title screen comes before
		// play.
		this.addState(new MyTinyWorldTitle());
		this.addState(new MyTinyWorldGame());
		this.addState(new MyTinyWorldGameOver());
	}

	public static void main(String[] args) throws SlickException {
		// Flags may appear in any order and unrecognised arguments are ignored. Each flag can only
		// switch its field from false to true.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--dev")) {
				developerMode = true;
			} else if (args[i].equals("--bench")) {
				benchmarkMode = true;
			} else if (args[i].equals("--skipinstall")) {
				skipInstall = true;
			}
		}
		// The exit status is 0 even when native setup fails or the user cancels the operating
		// system prompt.
		if (!skipInstall && !setupNativeLibraries()) {
			System.exit(0);
		}
		MyTinyWorld game = new MyTinyWorld();
		AppGameContainer gameContainer = new AppGameContainer(game, 800, 600, false);
		if (!benchmarkMode) {
			gameContainer.setTargetFrameRate(60);
		}
		if (!developerMode) {
			gameContainer.setShowFPS(false);
		}
		gameContainer.start();
	}
	
	public static boolean isDeveloperMode() {
		return developerMode;
	}
	
	private static boolean setupNativeLibraries() {
		// Natives go into a folder named after this class's simple name inside the user's home
		// directory.
		File gameDir = new File(System.getProperty("user.home"), MyTinyWorld.class.getSimpleName());
		// prepare the installer
		LWJGLInstaller installer = new LWJGLInstaller(gameDir);
		installer.setOperatingSystemArchive(OperatingSystem.windows, "/natives/windows_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.linux, "/natives/linux_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.macosx, "/natives/macosx_natives.jar");
		installer.setOperatingSystemArchive(OperatingSystem.solaris, "/natives/solaris_natives.jar");
		// detect the current operating system, or ask the user to tell us
		OperatingSystem os = OperatingSystem.getCurrentOperatingSystem();
		if (os == null) {
			// The dialog lists every OperatingSystem value with windows preselected; cancelling
			// returns null, which the next check turns into false.
			os = (OperatingSystem)JOptionPane.showInputDialog(null, "Your operating system could not be detected.\nPlease choose the closest match below.", "Cannot detect operating system", JOptionPane.INFORMATION_MESSAGE, null, OperatingSystem.values(), OperatingSystem.windows);
		}
		if (os == null) {
			return false;
		}
		// install the native libraries
		try {
			installer.install(os);
			return true;
		} catch (LWJGLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not install native libraries.\n" + e.getMessage());
			return false;
		}
	}
}
