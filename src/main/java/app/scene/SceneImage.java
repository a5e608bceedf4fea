/*
 * Shows one image scene built from a SceneItemArgs list of sprite frames. onEvent loads one
 * texture per item from the resource bank, and dispatchTouch repeats that load. createContent2
 * draws the first texture into a square node sized to the screen times a coverage box, and onShown
 * sets the time-up state when there is nothing to draw. onDetached destroys the loaded textures
 * that the resource bank does not hold.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.geometry.ShapeAspect;
import app.resource.ResourceBank;
import app.scene3.SceneNode;
import gui.element.Sprite;
import gui.element.SpriteFrame;
import gui.element.Texture;
import gui.element.TextureRegion;
import java.util.Objects;
import ui.scene.PagerView;
import ui.scene.SceneController;
import ui.scene.SceneItemArgs;

public class SceneImage extends TimedScene2 {
    /**
     * Index-aligned with getImageInfo(i). Stays null until onEvent runs.
     */
    private Texture[] sceneImages;

    public SceneImage(HomeScene context, int i, int i2, SceneItemArgs sceneItemArgs) {
        super(context, i, i2, Objects.requireNonNull(sceneItemArgs), 1, sceneItemArgs.level);
        setFlags(3, 132096);
        setMaskedFlags(3, 98312);
        resetOpener();
        resetBackground();
        setNeedsCompletion(true);
        setAbbreviatedTitle("SceneImage");
    }

    /**
     * Mode 0 keeps the width f; mode 1 derives the width from the height f2 and the aspect ratio.
     */
    protected static float scaleX(ShapeAspect shapeAspect, float f, float f2, int i) {
        return i == 0 ? f : shapeAspect.getWidthToHeight() * f2;
    }

    /**
     * Mode 0 derives the height from f and the aspect ratio; mode 1 keeps the height f2.
     */
    protected static float scaleY(ShapeAspect shapeAspect, float f, float f2, int i) {
        return i == 0 ? shapeAspect.getHeightToWidth() * f : f2;
    }

    @Override
    public void onEvent(ResourceBank resourceBank) {
        super.onEvent(resourceBank);
        int imageCount = getImageCount();
        // Each call allocates a new array, so textures from an earlier load are no longer
        // referenced here.
        this.sceneImages = new Texture[imageCount];
        for (int i = 0; i < imageCount; i++) {
            this.sceneImages[i] = loadImage(getImageInfo(i).path);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (this.sceneImages != null) {
            ResourceBank resourceBank = getContext().getResourceBank();
            int i = 0;
            while (true) {
                Texture[] textureArr = this.sceneImages;
                if (i >= textureArr.length) {
                    return;
                }
                Texture texture = textureArr[i];
                // only textures not owned by the resource bank are destroyed here
                if (texture != null && resourceBank.indexOfValue(texture) == -1) {
                    texture.destroy();
                }
                i++;
            }
        }
    }

    @Override
    public void dispatchTouch(ResourceBank resourceBank) {
        super.dispatchTouch(resourceBank);
        // Reloads every texture after the base handling.
        onEvent(resourceBank);
    }

    /**
     * Subclass hook for drawing. By default it adds one sprite for image 0 with frame 0 at size f
     * by f2.
     */
    protected void drawScene(SceneNode sceneNode, SceneController sceneController, float f, float f2) {
        sceneNode.addChild2(buildDrawable(getImage(0), f, f2, getImageInfo(0)));
    }

    /**
     * The offset is the frame's factors times the target size. Mode -1 means the mode is chosen
     * from the target's shape.
     */
    protected final Sprite buildDrawable(Texture texture, float f, float f2, SpriteFrame spriteFrame) {
        Sprite obtainSprite = getGame().obtainSprite();
        TextureRegion textureRegion = spriteFrame.region;
        float f3 = spriteFrame.xFactor * f;
        float f4 = spriteFrame.yFactor * f2;
        int i = spriteFrame.mode;
        float f5 = spriteFrame.scale;
        if (i == -1) {
            i = chooseMode(f, f2);
        }
        if (textureRegion != null) {
            Rectangle rectangle = new Rectangle();
            Sprite.setRegionBounds(textureRegion, 1.0f, rectangle);
            rectangle.translate(f3, f4, 0.0f);
            // Scales the region evenly so that its width matches f (mode 0) or its height matches
            // f2 (mode 1), times the frame scale. For example, a region 100 wide with f = 400 and
            // scale 1 is scaled by 4.
            float scale = f5 * (i == 0 ? f / textureRegion.getWidth() : f2 / textureRegion.getHeight());
            rectangle.scaleAboutCenter(scale, scale);
            obtainSprite.drawRegion(texture, textureRegion, rectangle);
        } else {
            // Without a region, the whole texture is drawn, sized by scaleX and scaleY times the
            // frame scale.
            obtainSprite.drawAt(texture, 0.0f, 0.0f, texture.getWidth(), texture.getHeight(), 0, f3, f4, scaleX(texture, f, f2, i) * f5, scaleY(texture, f, f2, i) * f5, spriteFrame.width, spriteFrame.height);
        }
        return obtainSprite;
    }

    /**
     * Returns null before onEvent has loaded anything.
     */
    protected final Texture getImage(int i) {
        Texture[] textureArr = this.sceneImages;
        if (textureArr == null) {
            return null;
        }
        return textureArr[i];
    }

    protected final SpriteFrame getImageInfo(int i) {
        return getSceneData().getItem(i);
    }

    protected final int getImageCount() {
        return getSceneData().getItemCount();
    }

    protected final SceneItemArgs getSceneData() {
        return (SceneItemArgs) getArgs();
    }

    protected final int chooseMode(float f, float f2) {
        // A wide or square target gives mode 0; a tall one gives mode 1.
        return f >= f2 ? 0 : 1;
    }

    protected final Texture loadImage(String str) {
        return (Texture) getContext().getResourceBank().getResourceObject(str, 2);
    }

    @Override
    protected SceneNode createContent2() {
        if (this.sceneImages == null || this.sceneImages.length == 0 || getImage(0) == null) {
            return null;
        }
        SceneController game = getGame();
        PagerView pager = getInactiveChild();
        SceneNode node = game.createSquareNode(1, true);
        BoundingBox boxProperty = game.getBoxProperty("sceneOverlayControllerBBoxCoverage");
        // The target size is the screen size on each axis times the extent of the coverage box.
        drawScene(node, game, game.getScreenSize(0) * boxProperty.extentX(), game.getScreenSize(1) * boxProperty.extentY());
        pager.setPendingChild(node);
        return pager;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Uses the same test as createContent2. With no first image, the scene is marked time-up.
        if (this.sceneImages == null || this.sceneImages.length == 0 || getImage(0) == null) {
            setTimeUp(true);
        }
    }
}
