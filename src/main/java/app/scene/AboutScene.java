/*
 * Builds the about screen as one vertical list in a ValueView, then hosts that list in the active
 * pager. The constructor calls setTimer, so animIndex is 1 and createContent2 places spacer nodes
 * before and after the rows; applyBounds then gives both spacers the scene's bounds.
 * createContent2 adds rows in this order: the info rows from AboutScene2, an optional formatted
 * string, an optional EULA link, a header drawable, an indexed run of string-table lines, a second
 * drawable, and then the link and platform rows. onStatusChanged reuses animIndex and velocity to
 * adjust the overlay's transition ramp.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.graphics.Ramp;
import app.scene3.SceneNode;
import app.text2.Strings;
import app.config.AppConfig;
import app.draw.DrawList;
import font.render.Color;
import gui.element.TextElement;
import app.prefs.PreferenceKeys;
import app.keys.StringKeys;
import app.res.StringTable;
import text.DefaultFont;
import text.TextLiteral;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.SceneController;
import ui.scene.ValueView;
import ui.scene.ViewParams;

public class AboutScene extends TimedScene {
    /**
     * The constructor merges a new DrawList built from these entries into layer 0, not this static
     * instance.
     */
    private static final DrawList SCENE_ORDER = new DrawList(new int[]{510, 2, 508, 1});
    /**
     * Set only through setTimer. onStatusChanged multiplies it by getGame().getScaleFor(animIndex)
     * to get the lowest start the transition ramp may take.
     */
    private float velocity;
    /**
     * Spacer nodes at the head and the tail of the list. They are created only when animIndex is
     * not -1.
     */
    private SceneNode firstText;
    private SceneNode secondText;
    /**
     * A value of -1 means no timer and no spacer nodes. Otherwise it picks the overlay transition
     * that onStatusChanged adjusts.
     */
    private int animIndex = -1;

    public AboutScene(HomeScene gameContext, int i, int i2, SceneArgs sceneArgs) {
        super(gameContext, i, i2, sceneArgs, 0);
        setAbbreviatedTitle("SceneAboutAll");
        mergeLayer(0, new DrawList(SCENE_ORDER));
        // Scales the timer with the base size of axis 1. For example, a base size of 600 gives
        // setTimer(1, -40.0f).
        setTimer(1, (-getGame().getBaseSize(1)) / 15.0f);
        setOpenerId(2);
        setLabel(PreferenceKeys.build("AboutAll", "mp3"), true);
    }

    /**
     * Always creates and attaches the item. The hash and the titled-text message are added only
     * when i2 is not the sentinel.
     */
    private void addRow(ValueView valueView, int i, int i2, int i3, Color color) {
        AnimatedView item = getGame().createElementWithSize(1, i, color);
        // 589505315 marks a row without a secondary message
        if (i2 != 589505315) {
            item.setHash(i);
            SceneBase.sendMessageWith(item.peekController(), 2, 548, 0, SceneTitledText.fromTriple(i, i2, i3));
        }
        valueView.attachAndRefresh(item);
    }

    private void addPlainRow(ValueView valueView, int i, int i2, Color color) {
        // The sentinel goes in as the third key, not as i2. So addRow's check on i2 still passes,
        // and the message carries the sentinel as its third value.
        addRow(valueView, i, i2, 589505315, color);
    }

    /**
     * Adds a text element, not a picture: the given font is configured with the color and the
     * fixed value 36, then attached.
     */
    private void addImage(ValueView valueView, DefaultFont defaultFont, Color color) {
        TextElement createText = getGame().createText();
        createText.configure(defaultFont, color, 36);
        valueView.attachAndRefresh(createText);
    }

    @Override
    protected void applyBounds(BoundingBox boundingBox) {
        super.applyBounds(boundingBox);
        this.firstText.setShape(boundingBox);
        this.secondText.setShape(boundingBox);
    }

    /**
     * The link is added only when the platform config lacks PLATFORM_HAS_EXTERNAL_EULA and session
     * flag 1 of EXTERNAL_LINKS_ENABLED is set. The node is returned, or null when nothing was
     * added, so createContent2 knows whether to add spacing after it.
     */
    protected SceneNode addEulaLink(ValueView valueView, StringTable stringTable, Color color, AppConfig appConfig, AppConfig appConfig2) {
        AnimatedView sceneNode = null;
        if (!appConfig.getBoolean("PLATFORM_HAS_EXTERNAL_EULA")) {
            if (appConfig2.getFlag("EXTERNAL_LINKS_ENABLED", 1)) {
                sceneNode = createLinkItem(1633838453, 1702196341, color);
            }
            if (sceneNode != null) {
                valueView.attachAndRefresh(sceneNode);
            }
        }
        return sceneNode;
    }

    protected SceneNode addLinkItem(ValueView valueView, int i, int i2, Color color) {
        AnimatedView createLinkItem = createLinkItem(i, i2, color);
        valueView.attachAndRefresh(createLinkItem);
        return createLinkItem;
    }

    protected void addLinks(ValueView valueView, Color color, AppConfig appConfig, AppConfig appConfig2) {
        // Session flag 4 decides link versus plain text. The first link is always added but is
        // disabled when the flag is off; the next two become plain rows instead.
        boolean flag = appConfig2.getFlag("EXTERNAL_LINKS_ENABLED", 4);
        SceneNode addLinkItem = addLinkItem(valueView, 1885894772, 1885894773, color);
        if (!flag) {
            addLinkItem.peekController().setEnabled(false);
        }
        if (flag) {
            addLinkItem(valueView, 1803054444, 1803054453, color);
        } else {
            addPlainRow(valueView, 1803054444, 1803054452, color);
        }
        if (flag) {
            addLinkItem(valueView, 1786408041, 1786408053, color);
        } else {
            addPlainRow(valueView, 1786408041, 1786408052, color);
        }
        // Default key for the final row. A PLATFORM value starting with "GWT" adds three rows and
        // then this final row. One starting with "iOS" adds only the final row, with the other
        // key. Any other platform returns before the final row.
        int i = 1735881836;
        if (appConfig.getString("PLATFORM").startsWith("GWT")) {
            addRow(valueView, 1634756705, 1634756724, 1634742901, color);
            addRow(valueView, 1735881831, 1634742900, 1634742901, color);
            addRow(valueView, 1735881846, 1634742900, 1634742901, color);
        } else if (!appConfig.getString("PLATFORM").startsWith("iOS")) {
            return;
        } else {
            i = 1781690211;
        }
        addRow(valueView, i, 1634742900, 1634742901, color);
    }

    /**
     * The visible label comes from getString(i) and the secondary text from getStringAt(i2). The
     * item is spawned as scene kind 1.
     */
    protected AnimatedView createLinkItem(int i, int i2, Color color) {
        StringTable stringTable = getGame().getStrings();
        ViewParams viewParams = new ViewParams(new TextLiteral(stringTable.getString(i)), color);
        viewParams.text = stringTable.getStringAt(i2);
        return spawnScene(1, viewParams);
    }

    /**
     * Filtering hook for the indexed lines in createContent2. Here every line passes.
     */
    protected boolean shouldShow(String str) {
        return true;
    }

    public void setTimer(int i, float f) {
        this.animIndex = i;
        this.velocity = f;
    }

    @Override
    protected SceneNode createContent2() {
        SceneController game = getGame();
        StringTable stringTable = game.getStrings();
        AppConfig config = getContext().getConfig();
        AppConfig sessionConfig = getSession().getSessionConfig();
        PagerView hostMenu = getActiveChild();
        ValueView valueView = (ValueView) game.createNode(505, 0);
        Color createColor = game.getColor(0);
        Color createColor2 = game.getColor(3);
        Color createColor3 = game.getColor(5);
        Color createColor4 = game.getColor(4);
        // Leading spacer. It is appended and refreshed before any content so that it stays first.
        if (this.animIndex != -1) {
            SceneNode sceneNode = (SceneNode) game.createNode(12, 0);
            this.firstText = sceneNode;
            valueView.appendChild(sceneNode);
            valueView.refresh();
        }
        AboutScene2.populateAboutInfo(this, valueView, config, sessionConfig, createColor, createColor3);
        // An optional line. If it holds a format spec, the second string is substituted into it;
        // when that second string is missing, the line is dropped entirely.
        String string = stringTable.findString(1886741113);
        if (string != null) {
            if (Strings.hasFormatSpec(string)) {
                String string2 = stringTable.findString(1886741100);
                string = string2 != null ? Strings.formatOne(string, string2) : null;
            }
            if (string != null) {
                addImage(valueView, game.createTextDrawable(string), createColor3);
                valueView.applyValueFrom(1, createColor4);
            }
        }
        // Spacing is applied only when the EULA link was actually added.
        if (addEulaLink(valueView, stringTable, createColor2, config, sessionConfig) != null) {
            valueView.applyValueFrom(1, createColor4);
        }
        addImage(valueView, game.createDrawable(1633837938), createColor2);
        valueView.applyValueFrom(1, createColor4);
        // Walks indices from 0. Each index first tries the first key family; if that is absent, it
        // tries the second family, which also adds spacing. The loop ends at the first index where
        // neither key exists. For example, first-family strings at 0 and 1 and a second-family
        // string at 2 give three lines, and the loop stops at 3.
        int i = 0;
        String str = null;
        do {
            String string3 = stringTable.findString(StringKeys.key(1668558896, i));
            if (string3 != null) {
                if (shouldShow(string3)) {
                    addImage(valueView, game.createTextDrawable(string3), createColor3);
                }
                // str is set even when shouldShow rejects the line, so a filtered line does not
                // end the loop.
                str = string3;
            } else {
                str = stringTable.findString(StringKeys.key(1667510320, i));
                if (str != null && shouldShow(str)) {
                    addImage(valueView, game.createTextDrawable(str), createColor4);
                    valueView.applyValueFrom(1, createColor4);
                }
            }
            i++;
        } while (str != null);
        addImage(valueView, game.createDrawable(1633842031), createColor2);
        addLinks(valueView, createColor2, config, sessionConfig);
        // Trailing spacer. Here the list is refreshed before the append, the opposite order to the
        // leading spacer.
        if (this.animIndex != -1) {
            SceneNode sceneNode2 = (SceneNode) game.createNode(12, 0);
            this.secondText = sceneNode2;
            valueView.refresh();
            valueView.appendChild(sceneNode2);
        }
        // The list is set as the pager's pending child and attached to its overlay. The pager, not
        // the list, is the scene content.
        createOverlayLayer(hostMenu);
        hostMenu.setPendingChild(valueView);
        hostMenu.getOverlay().attachChildren(valueView);
        return hostMenu;
    }

    @Override
    protected void onStatusChanged(int i) {
        super.onStatusChanged(i);
        // Looks up the ramp on every status change, whatever the depth, because the start/end
        // check below always runs.
        Ramp transitionAt = createOverlay().getOverlay().getTransitionAt(this.animIndex);
        if (getDepth() == 2) {
            float value = transitionAt.getValue();
            float scaleFor = this.velocity * getGame().getScaleFor(this.animIndex);
            // At depth 2, a ramp value between the scaled bound and 0 lowers the range start to
            // that bound. For example, with velocity -40 and scale 1, a value of -10 sets the
            // range to (-40, limit).
            if (value <= 0.0f && value > scaleFor) {
                transitionAt.setRange(scaleFor, transitionAt.getLimit());
            }
        }
        // When start equals end the ramp has no span, so its target is reset to its speed.
        if (transitionAt.getStart() == transitionAt.getEnd()) {
            transitionAt.setTarget(transitionAt.getSpeed());
        }
    }
}
