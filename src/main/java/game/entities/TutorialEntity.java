/*
 * An on-screen tutorial box that shows an introduction, then numbered step texts, and hides itself
 * when finished or dismissed. Its look and texts come from the descriptor's properties. update
 * moves between states on Enter and Back, and preRender and postRender switch drawing to screen
 * coordinates around render, skipping it once the tutorial is disabled.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Input;
import org.newdawn.slick.geom.Rectangle;

public class TutorialEntity extends Entity {
	enum State {
		introduction,
		tutorial,
		disabled,
	}
	
	private State state = State.introduction;
	private Rectangle rectangle;
	private Color 	lineColor,
					fillColor,
					textColor;
	private String introductionText;
	private String[] stepTexts;
	private int currentStep;
	private Animation icon;
	private int padding;
	private boolean ping;
	
	public TutorialEntity(EntityDescriptor descriptor) {
		super(descriptor);
		float[] lineArray = propertyMap.getFloatArray("linecolor", 1, 1, 1, 1);
		float[] fillArray = propertyMap.getFloatArray("fillcolor", 1, 1, 1, 1);
		float[] textArray = propertyMap.getFloatArray("textcolor", 0, 0, 0, 1);
		rectangle = new Rectangle(propertyMap.getFloat("x"), propertyMap.getFloat("y"), propertyMap.getFloat("width"), propertyMap.getFloat("height"));
		lineColor = new Color(lineArray[0], lineArray[1], lineArray[2], lineArray[3]);
		fillColor = new Color(fillArray[0], fillArray[1], fillArray[2], fillArray[3]);
		textColor = new Color(textArray[0], textArray[1], textArray[2], textArray[3]);
		introductionText = propertyMap.get("introduction", "Introduction");
		
		// Steps are read as step1, step2 and so on up to the steps count, and missing ones read as
		// "Step n".
		int steps = propertyMap.getInt("steps", 0);
		stepTexts = new String[steps];
		for (int i = 0; i < steps; i++) {
			stepTexts[i] = propertyMap.get("step" + (i + 1), "Step " + (i + 1));
		}
		padding = propertyMap.getInt("padding", 10);
		currentStep = 0;
		
		icon = animations.get("icon", null);
		
		ping = descriptor.sounds.contains("ping");
	}
	
	public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
		if (state == State.disabled) {
			return false;
		}
		// Undoing the camera transform puts the box at fixed screen coordinates; postRender
		// applies it again.
		world.getCamera().applyInverseTransform(g, container);
		return true;
	}
	
	public void render(Graphics g, GameWorld world, GameContainer container) {
		g.setColor(fillColor);
		g.fill(rectangle);
		g.setColor(lineColor);
		g.draw(rectangle);
		
		// Text starts one padding in from the left, or past the icon plus another padding when
		// there is an icon. For example, padding 10 and a 32-wide icon put the text 52 from the
		// box's left edge.
		float xright = rectangle.getMinX() + padding;
		if (icon != null) {
			icon.draw(rectangle.getMinX() + padding, rectangle.getCenterY() - (float)icon.getHeight() / 2);
			xright += icon.getWidth() + padding;
		}
		
		float ytop = rectangle.getMinY() + padding;
		String text;
		// In the tutorial state, currentStep stays below the step count, because reaching the
		// count disables the tutorial.
		if (state == State.introduction)
			text = introductionText;
		else
			text = stepTexts[currentStep];
		
		g.setColor(textColor);
		g.drawString(text, xright, ytop);
	}
	
	public void update(int dt, GameWorld world, GameContainer container) {
		super.update(dt, world, container);
		
		switch (state) {
			case introduction:
				if (container.getInput().isKeyPressed(Input.KEY_ENTER)) {
					// With zero steps there is nothing to show, so the tutorial is left at once.
					state = stepTexts.length == 0 ? State.disabled : State.tutorial;
					if (ping)
						playAudio("ping", 0f);
				} else if (container.getInput().isKeyPressed(Input.KEY_BACK)) {
					state = State.disabled;
					if (ping)
						playAudio("ping", 0f);
				}
			break;
			case tutorial:
				if (container.getInput().isKeyPressed(Input.KEY_ENTER)) {
					// With three steps, the third Enter from step 0 makes currentStep 3 and
					// disables the tutorial; disabled has no case, so input is ignored from then
					// on.
					currentStep++;
					if (currentStep == stepTexts.length)
						state = State.disabled;
					if (ping)
						playAudio("ping", 0f);
				} else if (container.getInput().isKeyPressed(Input.KEY_BACK)) {
					// Back from the first step returns to the introduction; currentStep is already
					// 0 there, so the next Enter resumes at the first step.
					if (currentStep == 0)
						state = State.introduction;
					else
						currentStep--;
					if (ping)
						playAudio("ping", 0f);
				}
			break;
		}
	}
	
	public void postRender(Graphics g, GameWorld world, GameContainer container) {
		world.getCamera().applyTransform(g, container);
	}
}
