package game.map;

import game.engine.BoundingBox;
import game.engine.GameCamera;
import game.engine.util.ImageUtil;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Vector2f;

/**
 * Renders background images. Consists of three tiled layers
 * drawn from two textures.
 */
public class BackgroundRenderer {
    private GameCamera camera;
    private Image starFieldImage;
    private Image backgroundPatternImage;
    private float screenWidth;
    private float screenHeight;
    
    /**
     * Loads the background images
     * @param camera
     */
    public BackgroundRenderer(GameCamera camera) {
        this.camera = camera;
        try {
            starFieldImage = ImageUtil.load("/assets/graphics/starfield.png");
            backgroundPatternImage = ImageUtil.load("/assets/graphics/bkg_pattern.png");
        } catch (SlickException e) {
        	//Will throw NullPointerException anyhow if we continue...
            System.out.println("Couldn't load background images");
        }
    }

    /**
     * Screen size is cached here, so render uses the size from the last update call. Before any
     * update both are zero, which still draws a 2x2 block of tiles.
     */
    public void update() {
        BoundingBox bbox = this.camera.getScreenBounds();
        this.screenWidth = bbox.getWidth();
        this.screenHeight = bbox.getHeight();
    }

    /**
     * Renders all the background layers
     * @param g
     * @param container
     */
    public void render(Graphics g, GameContainer container) {
        //Draw layers with different parallax factors
        drawLayer(g, starFieldImage, starFieldImage.getWidth() * 1.2f,
                starFieldImage.getHeight() * 1.2f, 0.1f);
        drawLayer(g, starFieldImage, starFieldImage.getWidth(),
                starFieldImage.getHeight(), 0.4f);
        drawLayer(g, backgroundPatternImage, backgroundPatternImage.getWidth(),
                backgroundPatternImage.getHeight(), 1.0f);
    }

    /**
     * Draws one tiled layer around the camera.
     * @param g Graphics
     * @param image Image
     * @param imageWidth
     * @param imageHeight
     * @param parallaxFactor 1 = static, 0 = constantly following the camera
     */
    private void drawLayer(Graphics g, Image image, float imageWidth,
        float imageHeight, float parallaxFactor) {
        // Number of tiles vertically and horizontally in the screen
        int quadVertTiles = (int) Math.ceil((0.5 * this.screenHeight)
                / imageHeight);
        // Tiles needed to cover half the screen, e.g. 800 px wide with 256 px tiles gives
        // ceil(400/256) = 2.
        int quadHorTiles = (int) Math.ceil((0.5 * this.screenWidth)
                / imageWidth);

        // Size of the tiles are used to determine which layer of tiles that
        // are rendered
        int quadWidth = (int) (quadHorTiles * imageWidth);
        int quadHeight = (int) (quadVertTiles * imageHeight);

        Vector2f imageCenter = this.camera.getScreenPos();
        
        // This starts one tile beyond the half-screen span. The offset is (parallaxFactor * x) %
        // imageWidth, so the tiles shift by less than one tile, e.g. x=1000, factor 0.4, width 256
        // gives 400 % 256 = 144.
        float renderXStart = imageCenter.x - quadWidth - (parallaxFactor
                * imageCenter.x % imageWidth) - imageWidth;
        float renderY = imageCenter.y - quadHeight - (parallaxFactor
                * imageCenter.y % imageHeight) - imageHeight;
        
        // Each row runs from -1 to 2*quad, giving 2*quad+2 tiles, e.g. 6 for quad=2. This leaves a
        // spare tile on each edge so no gap shows while scrolling.
        for (int y = -1; y < (quadVertTiles * 2) + 1; y++) {
            float renderX = renderXStart;
            for (int x = -1; x < (quadHorTiles * 2) + 1; x++) {
                g.drawImage(image, renderX, renderY);
                renderX += imageWidth;
            }
            renderY += imageHeight;
        }
    }

}
