/*
 * Draws a fixed on-screen status panel: a filled and outlined rectangle, an optional icon, and two
 * lines of text with the player planet's health and its number of orbiters. The constructor reads
 * the geometry, colours and padding from the property map. preRender undoes the camera transform
 * and postRender reapplies it, so render draws in screen coordinates while the rest of the world
 * draws in camera space.
 */
package game.entities;

import game.engine.loader.EntityDescriptor;
import game.world.GameWorld;

import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.geom.Rectangle;

/**
 * Essentially the Head Up Display the player is given.
 * Shows player's meta-data in the form of status data like health and moons.
 */
public class HudEntity extends Entity {

    /**
     * Panel bounds in screen pixels, taken from the x, y, width and height properties.
     */
    private Rectangle rectangle;
    private Color lineColor;
    private Color fillColor;
    private Color textColor;
    private int padding;

    private Animation icon;

    /**
     * Constructor method
     * @param descriptor
     */
    public HudEntity(EntityDescriptor descriptor) {
        super(descriptor);
        rectangle = new Rectangle(propertyMap.getFloat("x"), propertyMap.getFloat("y"), propertyMap.getFloat("width"), propertyMap.getFloat("height"));

        // Each array is read as red, green, blue, alpha. Line and fill default to opaque white,
        // and text defaults to opaque black.
        float[] lineArray = propertyMap.getFloatArray("linecolor", 1f, 1f, 1f, 1f);
        float[] fillArray = propertyMap.getFloatArray("fillcolor", 1f, 1f, 1f, 1f);
        float[] textArray = propertyMap.getFloatArray("textcolor", 0f, 0f, 0f, 1f);

        lineColor = new Color(lineArray[0], lineArray[1], lineArray[2], lineArray[3]);
        fillColor = new Color(fillArray[0], fillArray[1], fillArray[2], fillArray[3]);
        textColor = new Color(textArray[0], textArray[1], textArray[2], textArray[3]);

        // Padding is the gap in pixels between the panel edge, the icon and the text. It defaults
        // to 10.
        padding = propertyMap.getInt("padding", 10);

        // A null icon is allowed: render then skips it and puts the text at the left padding.
        icon = animations.get("icon", null);
    }

    // -----------------
    // Render
    // -----------------

    @Override
    public boolean preRender(Graphics g, GameWorld world, GameContainer container) {
        // Remove any transformations made to the Camera
        world.getCamera().applyInverseTransform(g, container);
        return true;
    }

    @Override
    public void render(Graphics g, GameWorld world, GameContainer container) {
        // Hud rendering
        g.setColor(fillColor);
        g.fill(rectangle);

        // Stroke
        g.setColor(lineColor);
        g.draw(rectangle);

        // Left x of the text block. It is moved right past the icon when there is one.
        float xright = rectangle.getMinX() + padding;

        if (icon != null) {
            // The scale makes the icon fill the panel height minus the top and bottom padding. For
            // example, a 60 px panel with padding 10 and a 20 px icon gives scale 2, so the icon
            // is drawn 40 px tall. Width uses the same scale, which keeps the aspect ratio.
            float scale = (rectangle.getHeight() - 2f * padding) / icon.getHeight();

            // Draw icon
            icon.draw(rectangle.getMinX() + padding, rectangle.getMinY() + padding, scale * icon.getWidth(), scale * icon.getHeight());

            // xright shift
            xright += scale * icon.getWidth() + padding;
        }

        float ytop = rectangle.getMinY() + padding;

        PlayerPlanet player = world.getEntities().getOne(PlayerPlanet.class);
        // The player is looked up every frame, so the text always reflects current state.
        float healthPercentage = player.getHealthPercentage();

        // Health is rounded up, so 42.1 shows as 43. The moon count is the size of the planet's
        // orbiter list.
        String text = 
            "Health: " + (int) Math.ceil(healthPercentage) + "\n" +
            "Moons: " + player.getOrbiters().size();

        g.setColor(textColor);
        g.drawString(text, xright, ytop);
    }

    @Override
    public void postRender(Graphics g, GameWorld world, GameContainer container) {
        // Apply the transformations again for rendering the next object
        world.getCamera().applyTransform(g, container);
    }

}
