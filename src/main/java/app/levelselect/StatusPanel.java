/*
 * Heads-up panel for a running LevelScene. createContent2 fills fixed child slots from HudScene's
 * shared widgets: counters in slots 1 to 3, the minimap in 5, status text in 6, timer in 7, score
 * in 8 and info text in 9. applyBounds places those slots using the game's axis scales, and each
 * status change reruns updateStatusText, which sets visibility, alpha and text of slots 6, 7 and 9
 * from the level's timers. Slots 1 to 3, 7 and 8 exist only for some levels, so code touching them
 * checks for null.
 */
package app.levelselect;

import app.game.combat.Escort;
import app.game.combat.LevelScene;
import app.game.combat.Unit;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.ThemeValues;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.scene4.CountingLabel;
import app.scene4.GameScreen;
import app.text2.Strings;
import app.vecmath.Vector3;
import gui.element.TextElement;
import app.res.StringTable;
import text.DefaultFont;
import app.content.StringChoiceText;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class StatusPanel extends GameScreen {

    /**
     * Decides whether slot 8 holds the score label.
     */
    private final boolean scoreEnabled;
    private final boolean touchInput;
    private float savedAlpha;
    private float layoutScale;
    /**
     * Starts at -1 so that the first timer update always writes text.
     */
    private int lastSeconds = -1;
    /**
     * Reused for each timer update, so no new string is built per second.
     */
    private StringBuffer timeText = new StringBuffer();

    public StatusPanel(HudScene hud, int tag, int id, boolean scoreEnabled, SceneArgs view) {
        super(hud, tag, id, view);
        this.scoreEnabled = scoreEnabled;
        touchInput = hud.getContext().isTouchMode();
    }

    private void updateStatusText() {
        LevelScene level = (LevelScene) getScreen();
        Escort player = level.getPlayer();
        SceneNode root = createContent();
        CounterWidget itemA = (CounterWidget) root.getChildAt(1);
        // Clears the slot 1 counter's highlight once the player is no longer shielded.
        if (itemA != null && !player.isShielded() && itemA.isHighlighted()) {
            itemA.setHighlighted(false);
        }
        TextElement status = (TextElement) root.getChildAt(6);
        int baseAlpha;
        int t = level.lifeTimer;
        if (t != 0) {
            // The life timer fades the status in linearly: t = 830 gives 830 * 255 / 1660 = 127,
            // and 1660 or more is full. Without it, the transition timer shows the text fully only
            // for values 1 to 5000.
            baseAlpha = t < 1660 ? t * 255 / 1660 : 255;
        } else {
            t = level.transitionTimer;
            baseAlpha = t == 0 || t > 5000 ? 0 : 255;
        }
        if (baseAlpha == 0) {
            status.setVisible(false);
        } else {
            status.setVisible(true);
            status.setAlpha(baseAlpha);
            int phase = level.getStateCode();
            // The state code is written only when it differs from the current value.
            if (status.getWrapWidth() != phase) {
                status.setWrapWidth(phase);
            }
        }
        int timeLeft = level.getTimeLimit();
        // -1 means the level has no time limit, and createContent2 then creates no slot 7.
        if (timeLeft != -1) {
            TextElement timer = (TextElement) root.getChildAt(7);
            // Whole seconds: 12999 ms gives 12, so the text is rebuilt only when the second
            // changes.
            int sec = timeLeft / 1000;
            if (sec != lastSeconds) {
                timeText.setLength(0);
                timeText.append(sec);
                timer.setTextBuffer(timeText);
                lastSeconds = sec;
            }
        }

        TextElement cursorInfo = (TextElement) root.getChildAt(9);
        // Slot 9 shows only while the shield time is nonzero.
        if (level.getShieldTime() == 0) {
            cursorInfo.setVisible(false);
        } else {
            cursorInfo.setVisible(true);
            int phase = level.getPhase();
            if (cursorInfo.getWrapWidth() != phase) {
                cursorInfo.setWrapWidth(phase);
            }
        }
    }

    @Override
    protected void applyBounds(BoundingBox preferred) {
        SceneController s4 = getGame();
        SceneNode root = createContent();
        MiniMap pointer = (MiniMap) root.getChildAt(5);
        CounterWidget itemA = (CounterWidget) root.getChildAt(1);
        CounterWidget itemB = (CounterWidget) root.getChildAt(2);
        CounterWidget itemC = (CounterWidget) root.getChildAt(3);
        // s0 and s2 both read scale 0 and scale x positions; s1 reads scale 1 and scales y.
        float s0 = s4.getScaleFor(0);
        float s1 = s4.getScaleFor(1);
        float s2 = s4.getScaleFor(0);
        // All counters share y = 468 * s1, which is 468 at scale 1.
        float y0 = s1 * 468.0f;
        Vector3 anchor = Vector3.obtain();
        Vector3 offset = Vector3.obtain();
        ThemeValues.vector(20, anchor);
        if (itemA != null) {
            // x offsets of 280, 650 and 158, times s2, from the theme anchor 20, for slots 1, 2
            // and 3.
            offset.set(280.0f * s2, y0, 0.0f);
            DirtyFlags.place(itemA, offset, anchor, null);
        }
        if (itemB != null) {
            offset.set(650.0f * s2, y0, 0.0f);
            DirtyFlags.place(itemB, offset, anchor, null);
        }
        if (itemC != null) {
            offset.set(158.0f * s2, y0, 0.0f);
            DirtyFlags.place(itemC, offset, anchor, null);
        }
        // Releases the two vectors obtained above.
        Vector3.release(2);
        Transform mt = pointer.prepareMatrix();
        mt.setScale(s2, s2, s2);
        // The minimap's bottom sits at 479 * s1: at scale 1, y = 479 - 129 = 350.
        float mapSize = 129.0f * s2;
        mt.setTranslation(350.0f * s2, 479.0f * s1 - mapSize, 0.0f);

        // Kept from the preferred box, along with the vertical scale.
        savedAlpha = preferred.getCenterX();
        layoutScale = s1;
        Transform statusMatrix = root.getChildAt(6).prepareMatrix();
        statusMatrix.setTranslation(20.0f * s0, 70.0f * s1, 0.0f);
        SceneNode timerNode = (TextElement) root.getChildAt(7);
        if (timerNode != null) {
            Transform timerMatrix = timerNode.prepareMatrix();
            timerMatrix.setTranslation(5.0f * s0, 3.0f * s1, 0.0f);
        }
        SceneNode labelNode = root.getChildAt(8);
        if (labelNode != null) {
            Transform labelMatrix = labelNode.prepareMatrix();
            labelMatrix.setTranslation(795.0f * s0, 3.0f * s1, 0.0f);
        }
        SceneNode phaseNode = root.getChildAt(9);
        Transform phaseMatrix = phaseNode.prepareMatrix();
        phaseMatrix.setTranslation(20.0f * s0, 140.0f * s1, 0.0f);
    }

    @Override
    public void buildUi() {
    }

    @Override
    protected SceneNode createContent2() {
        LevelScene level = (LevelScene) getScreen();
        HudScene hud = (HudScene) getGame();
        // Empty content node of kind 10, which the slots below are inserted into.
        SceneNode content = hud.createNodeOfKind(10);
        // The minimap goes in unconditionally.
        content.insertChild(5, hud.obtainPointerWidget(level));
        // Counters only for positive counts: respawns put 615 in slot 1, skill C puts 614 in slot
        // 2, and skill B puts 616 in slot 3.
        if (level.getRespawnCount() > 0) {
            content.insertChild(1, hud.obtainItemWidget(615, level));
        }
        if (level.getSkillCCount() > 0) {
            content.insertChild(2, hud.obtainItemWidget(614, level));
        }
        if (level.getSkillBCount() > 0) {
            content.insertChild(3, hud.obtainItemWidget(616, level));
        }
        StringTable strings = hud.getStrings();
        // One-based sector number from the level data's type index, formatted into a table string
        // and then into the fourth status entry.
        String sectorText = Integer.toString(Unit.plusOne(level.getLevelData().getTypeIndex()));
        sectorText = Strings.formatOne(strings.getString(1769172088), sectorText);
        // Entry 0 is empty, followed by the level title, a table string and the sector line.
        StringChoiceText text = new StringChoiceText(
                new String[]{
                        "",
                        level.getLevelData().getTitle(strings),
                        strings.getString(1717660012),
                        Strings.formatOne(strings.getString(1885434739), sectorText)
                });
        TextElement statusText = hud.createText();
        statusText.configure(text, hud.getFont(3), 9);
        content.insertChild(6, statusText);
        if (level.getTimeLimit() != -1) {
            TextElement timerText = hud.createText();
            // Placeholder text until updateStatusText writes the seconds.
            timerText.configure(DefaultFont.PLACEHOLDER, hud.getFont(2), 9);
            content.insertChild(7, timerText);
        }
        if (scoreEnabled) {
            // The shared 593 label, bound to this level before insertion.
            CountingLabel scoreLabel = (CountingLabel) hud.findNode(593, 0);
            scoreLabel.setScreen(level);
            content.insertChild(8, scoreLabel);
        }
        // Info lines: an empty entry followed by one table string.
        StringChoiceText infoLines = new StringChoiceText(new String[]{"", strings.getString(1919251312)});
        TextElement infoText = hud.createText();
        infoText.configure(infoLines, hud.getFont(2), 9);
        content.insertChild(9, infoText);
        return content;
    }

    @Override
    protected void onStatusChanged(int status) {
        super.onStatusChanged(status);
        // Every status change refreshes the text, so the timer and alpha follow the level's
        // timers.
        updateStatusText();
    }
}
