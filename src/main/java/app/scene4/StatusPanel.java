/*
 * A counting label that builds up to six text children in fixed slots, one for each region given,
 * and stacks them vertically. Slot 0 is the title, slot 1 the badge that carries the animated
 * count, slot 2 the value image, slot 3 the fixed count, slot 4 the footer and slot 5 the extra
 * text. Children are created in onScreenSet when a screen is attached, and applyBounds then lays
 * out whichever slots exist.
 */
package app.scene4;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import font.render.Color;
import text.DefaultFont;
import text.TextLiteral;
import game.LevelScreen;
import game.ScoredLevel;
import gui.element.TextElement;
import ui.scene.SceneController;

public class StatusPanel extends CountingLabel {
    private DefaultFont titleImage;
    private DefaultFont valueImage;
    private DefaultFont footerImage;
    /**
     * The base style; onScreenSet ORs 8 into it for every child.
     */
    private int flags = 2;
    /**
     * Multiplies only the heights of the footer, title and value slots during layout.
     */
    private float scale = 1f;

    private final Color badgeRegion;
    private final Color titleRegion;
    private final Color countRegion;
    private final Color valueRegion;
    private final Color extraRegion;
    private final Color footerRegion;

    public StatusPanel(SceneController sceneContext, int kind, int layerId, int rate,
                Color textRegion, Color titleRegion, Color countRegion, Color valueRegion) {
        // Passing null for the extra and footer regions means those slots are never created.
        this(sceneContext, kind, layerId, rate, textRegion, titleRegion, countRegion, valueRegion, null, null);
    }

    public StatusPanel(SceneController sceneContext, int kind, int layerId, int rate,
                Color badgeRegion, Color titleRegion, Color countRegion,
                Color valueRegion, Color extraRegion, Color footerRegion) {
        super(sceneContext, kind, layerId, rate);
        setLayer(6, false);
        setFlags(2, 128);
        this.badgeRegion = badgeRegion;
        this.titleRegion = titleRegion;
        this.countRegion = countRegion;
        this.valueRegion = valueRegion;
        this.extraRegion = extraRegion;
        this.footerRegion = footerRegion;
        // These fonts are read in onScreenSet, so the setters must be called before a screen is
        // attached to take effect.
        setTitleImage(sceneContext.createDrawable(1935896434));
        setValueImage(sceneContext.createDrawable(1935894633));
        setFooterImage(sceneContext.createDrawable(1935897697));
    }

    @Override
    protected void onScreenSet(LevelScreen screen) {
        super.onScreenSet(screen);
        SceneController sceneContext = getCanvas();
        int styleFlags = flags | 8;
        TextElement textElement;
        if (badgeRegion != null) {
            sceneContext.createTextElement();
            textElement = sceneContext.createTextElement();
            // The badge starts empty with room for 20 characters; CountingLabel fills it through
            // getTextTarget.
            textElement.ensureCapacity(20);
            textElement.configure(DefaultFont.EMPTY, badgeRegion, styleFlags);
            insertChild(1, textElement);
            // Seeds the target so the first update shows the current score.
            setTarget(screen.getScore(0));
        }
        if (titleRegion != null) {
            addPart(0, this.titleImage, titleRegion, styleFlags);
        }
        ScoredLevel gameLevel = (ScoredLevel) screen.getCurrentNode();
        TextElement countView = null;
        boolean hasScore = false;
        if (countRegion != null) {
            countView = sceneContext.createTextElement();
            int score = gameLevel.getScoreOverride();
            // Integer.MIN_VALUE means the level has no override; in that case neither the count
            // nor the value image is added.
            hasScore = score != Integer.MIN_VALUE;
            if (!hasScore) {
                score = 0;
            }
            if (hasScore) {
                countView.configure(new TextLiteral(Integer.toString(score)),
                        countRegion, styleFlags);
                insertChild(3, countView);
            }
        }
        if (valueRegion != null && hasScore) {
            addPart(2, this.valueImage, valueRegion, styleFlags);
        }
        if (extraRegion != null) {
            DefaultFont extraText =
                    gameLevel.getStringProvider(sceneContext.getStrings(), 0);
            addPart(5, extraText, extraRegion, styleFlags);
        }
        if (footerRegion != null) {
            addPart(4, this.footerImage, footerRegion, styleFlags);
        }
    }

    protected TextElement addPart(int index, DefaultFont imageView,
                                 Color region, int styleFlags) {
        TextElement textElement = null;
        // A null region adds no child and returns null.
        if (region != null) {
            textElement = getCanvas().createTextElement();
            textElement.configure(imageView, region, styleFlags);
            insertChild(index, textElement);
        }
        return textElement;
    }

    protected final SceneController getCanvas() {
        // Requires the parent to be a SceneController.
        return (SceneController) getParent();
    }

    public void setValueImage(DefaultFont value) {
        this.valueImage = value;
    }

    public void setTitleImage(DefaultFont value) {
        this.titleImage = value;
    }

    public void setFooterImage(DefaultFont footerImage) {
        this.footerImage = footerImage;
    }

    // Stacks the present children upward, starting with the footer.
    @Override
    protected void applyBounds(BoundingBox bounds) {
        // Slots are stacked in the order 4, 5, 0, 1, 2, 3. With a footer height of 10, scale 2 and
        // an extra height of 5, the footer sits at 0, the extra at 20 and the title at 25. The
        // count comes last, so its height is never added.
        SceneNode bottomLabel = getChildAt(0);
        SceneNode centerLabel = getChildAt(1);
        SceneNode valueLabel = getChildAt(2);
        SceneNode countLabel = getChildAt(3);
        SceneNode footerLabel = getChildAt(4);
        SceneNode extraLabel = getChildAt(5);

        float y = 0f;
        if (footerLabel != null) {
            footerLabel.prepareMatrix().setTranslation(0f, 0f, 0f);
            y += footerLabel.getShape().extentY() * scale;
        }
        if (extraLabel != null) {
            extraLabel.prepareMatrix().setTranslation(0f, y, 0f);
            y += extraLabel.getShape().extentY();
        }
        if (bottomLabel != null) {
            bottomLabel.prepareMatrix().setTranslation(0f, y, 0f);
            y += bottomLabel.getShape().extentY() * scale;
        }
        if (centerLabel != null) {
            centerLabel.prepareMatrix().setTranslation(0f, y, 0f);
            y += centerLabel.getShape().extentY();
        }
        if (valueLabel != null) {
            valueLabel.prepareMatrix().setTranslation(0f, y, 0f);
            y += valueLabel.getShape().extentY() * scale;
        }
        if (countLabel != null) {
            countLabel.prepareMatrix().setTranslation(0f, y, 0f);
        }
    }

    @Override
    protected TextElement getTextTarget() {
        // The animated number lives in the badge slot.
        return (TextElement) getChildAt(1);
    }
}
