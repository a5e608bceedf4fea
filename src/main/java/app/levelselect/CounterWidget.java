/*
 * A HUD button that shows how many uses remain of one of three level actions (types 614, 615 and
 * 616) and fires that action on the target LevelScene when it receives an event. The constructor
 * builds child 0 as a backdrop sprite and child 1 as the digit counter. It adds child 2, an icon
 * label, only when the current control variant maps to a resolvable key, which is why later code
 * null-checks child 2. setTarget must come before dispatch or refreshLabel, because both read
 * target. A successful action either refreshes the count or detaches the widget once the count
 * reaches zero.
 */
package app.levelselect;

import app.event.GameEvent;
import app.game.GameContext;
import app.game.combat.LevelScene;
import app.geometry.BoundingBox;
import app.geom.Transform;
import app.graphics.Pixels;
import app.graphics.SpriteUtil;
import app.graphics.TwoColorNode;
import app.content.ImageResource;
import app.resource.TextResource;
import app.scene3.SceneNode;
import app.ui2.GameCore;
import app.ui2.IconTable;
import app.view.SceneViewport;
import gui.element.Sprite;
import gui.element.TextElement;
import gui.element.Texture;

public class CounterWidget extends SceneNode {
    /**
     * Tint passed to applyTint while highlighted, in place of plain white.
     */
    protected static final int HIGHLIGHT_COLOR = Pixels.argb(0, 0x80, 0, 0);
    /**
     * One builder shared by all instances, so refreshLabel rewrites it in place instead of
     * building a new string per update.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer();
    private boolean highlighted;
    private LevelScene target;

    public CounterWidget(HudScene scene, int id, Texture icons) {
        super(scene, id);
        addFlags(2, 0x104);
        setLayer(3, false);
        // Children are addressed by index later: 0 must stay the sprite and 1 the counter text
        // built from a digit charset.
        SpriteUtil.attachImage(this, 0, icons, 0, 0.5F, 0.5F);
        SpriteUtil.attachText(this, 1, new TextResource(new String[] {
                " ", "0123456789"
        }), scene.getFont(3), 0x24);
        GameContext context = scene.getContext();
        // key starts as the control variant and is replaced below by a per-type key.
        int key = ((GameCore) context.getGame()).getControlProfiles().forContext(context).getVariant();
        // Control variants 0, 1 and 2 (touch, keys, tilt) map to a per-id key. Any other variant,
        // or any other id, gives 0x80000000, which also selects the 16 flags below.
        switch (getType()) {
            case 614:
                switch (key) {
                    case 0:
                        key = 0x10006;
                        break;
                    case 1:
                        key = 0x10003;
                        break;
                    case 2:
                        key = 8;
                        break;
                    default:
                        key = 0x80000000;
                        break;
                }
                break;
            case 615:
                switch (key) {
                    case 0:
                        key = 0x1000d;
                        break;
                    case 1:
                        key = 0x10001;
                        break;
                    case 2:
                        key = 0x20;
                        break;
                    default:
                        key = 0x80000000;
                        break;
                }
                break;
            case 616:
                switch (key) {
                    case 0:
                        key = 0x10007;
                        break;
                    case 1:
                        key = 0x10002;
                        break;
                    case 2:
                        key = 0x80000003;
                        break;
                    default:
                        key = 0x80000000;
                        break;
                }
                break;
            default:
                key = 0x80000000;
                break;
        }
        int resourceId = IconTable.resolve(key);
        // the icon child is only added when the table yields an icon for the key
        if (resourceId != 0x23232323) {
            SpriteUtil.attachText(this, 2, new ImageResource(context.getStringTable(), resourceId), scene
                    .getFont(5), 0x24);
        }
        Sprite backdrop = (Sprite) getChildAt(0);
        // The whole texture is stretched over a centered 100×88 area, the same size that
        // applyFilter reserves.
        backdrop.setImageRegion(icons, 0.0F, 0.0F, icons.getWidth(), icons.getHeight(), 0, 0.0F, 0.0F, 100.0F, 88.0F, 0.5F, 0.5F);
        backdrop.setPriority(1);
        ui.scene2.SceneNode state = getController();
        // Flags are 16 when no key applies and 17 otherwise. When the context is presentable, the
        // mask clears bit 0x10, so 17 becomes 1 and 16 becomes 0.
        int flags = key == 0x80000000 ? 16 : 17;
        state.setRenderFlags(context.isPresentable() ? flags & 0xffffe40f : flags);
        state.applyState(key);
        // Starts untinted; setHighlighted switches between this white and HIGHLIGHT_COLOR.
        applyTint(0xffffff);
    }

    private void applyTint(int argb) {
        // The colour is faded by 51 and the same faded value goes to every existing child; child 2
        // may be missing.
        int faded = Pixels.fadeRgbBy(argb, 51);
        ((Sprite) getChildAt(0)).setColor(0, faded);
        ((TwoColorNode) getChildAt(1)).setColor(0, faded);
        TwoColorNode label = (TwoColorNode) getChildAt(2);
        if (label != null) {
            label.setColor(0, faded);
        }
    }

    private void refreshLabel() {
        int count;
        // Type 614 shows the skill C count and 615 the respawn count, while 616 and any other type
        // fall through to the skill B count.
        switch (getType()) {
            case 614:
                count = target.getSkillCCount();
                break;
            case 615:
                count = target.getRespawnCount();
                break;
            default:
                count = target.getSkillBCount();
                break;
        }
        TextElement text = (TextElement) getChildAt(1);
        StringBuffer sb = sharedBuffer;
        // Cleared before appending, so a count of 12 becomes exactly "12" with no leftover digits.
        sb.setLength(0);
        sb.append(count);
        text.setTextBuffer(sb);
    }

    private void removeSelf() {
        getParent3().removeChild(this);
    }

    public void setHighlighted(boolean highlighted) {
        // The flag is stored before the tint changes, so isHighlighted matches what is drawn.
        this.highlighted = highlighted;
        applyTint(highlighted ? HIGHLIGHT_COLOR : 0xffffff);
    }

    public void setTarget(LevelScene target) {
        this.target = target;
        refreshLabel();
        // A repair counter for an already shielded player starts highlighted, matching the state
        // after a successful repair in dispatch.
        if (getType() == 615 && target.getPlayer().isShielded()) {
            setHighlighted(true);
        }
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inner, BoundingBox outer) {
        // The box is 100×88 scaled by the viewport's average scale and centered on the origin. For
        // example, scale 2 gives -100..100 by -88..88.
        float scale = ((SceneViewport) getScene()).getAverageScale();
        float halfWidth = (100.0F * scale) / 2.0F;
        float halfHeight = (88.0F * scale) / 2.0F;
        outer.setFlat(-halfWidth, -halfHeight, halfWidth, halfHeight);
        return outer;
    }

    @Override
    protected void applyBounds(BoundingBox bounds) {
        ((Sprite) getChildAt(0)).setShape(bounds);
        Transform countTransform = getChildAt(1).getMatrix();
        countTransform.setTranslation(0.0F, bounds.lerpY(0.5F), 0.0F);
        countTransform.setUniformScale(0.7F);
        SceneNode icon = getChildAt(2);
        if (icon != null) {
            Transform iconTransform = icon.getMatrix();
            iconTransform.setTranslation(0.0F, bounds.lerpY(0.85F), 0.0F);
            iconTransform.setUniformScale(0.6F);
        }
    }

    @Override
    public void dispatch(GameEvent event) {
        // Each type tries its action on target. A failed attempt returns with the event
        // unconsumed. On success a zero count detaches the widget and any other count refreshes
        // the label; repair also highlights. Unknown types never consume.
        switch (getType()) {
            case 614:
                if (target.tryFireSkillC()) {
                    if (target.getSkillCCount() == 0) {
                        removeSelf();
                    } else {
                        refreshLabel();
                    }
                } else {
                    return;
                }
                break;
            case 615:
                if (target.tryRepair()) {
                    if (target.getRespawnCount() == 0) {
                        removeSelf();
                    } else {
                        refreshLabel();
                        setHighlighted(true);
                    }
                } else {
                    return;
                }
                break;
            case 616:
                if (target.trySkillB()) {
                    if (target.getSkillBCount() == 0) {
                        removeSelf();
                    } else {
                        refreshLabel();
                    }
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only after a successful action, including the case where the widget has just
        // removed itself.
        event.consume(this);
    }

    public final boolean isHighlighted() {
        return highlighted;
    }
}
