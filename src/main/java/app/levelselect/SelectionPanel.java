package app.levelselect;

import app.game.combat.LevelScene;
import app.event.GameEvent;
import input.QueuedEvent;
import input.TiltEvent;
import ui.scene.ScaledElement;

/**
 * Shared input target for levels. In touch mode the keys are left out of its event mask (so the
 * back key reaches the pause button); other modes get state and flag bits.
 */
public class SelectionPanel extends ScaledElement {

    private LevelScene unit;

    public SelectionPanel(HudScene hud, int tag, int id) {
        super(hud, tag, id);
        ui.scene2.SceneNode root = getController();
        if (hud.getContext().isTouchMode()) {
            root.setSlot(1, 15);
        } else {
            root.setState(0x10004);
            root.addFlags(0x400000);
        }
    }

    private TiltGameScene getSceneController() {
        return (TiltGameScene) getScene().getContext().getApp().getCurrentScene().getRootSprite();
    }

    @Override
    public void dispatch(GameEvent event) {
        switch (event.type) {
            // Types 16 and 1 fire skill A and consume the event. Tilt and queued events are
            // forwarded without consuming.
            case 16:
            case 1:
                unit.trySkillA();
                event.consume(this);
                break;
            case 8192:
                // The current scene must be a TiltGameScene, or the cast throws.
                getSceneController().onTiltInput((TiltEvent) event);
                break;
            default:
                if (event instanceof QueuedEvent) {
                    getSceneController().onTouchInput((QueuedEvent) event);
                }
        }
    }

    /**
     * This must be called, through obtainSelectionWidget, before any type 1 or 16 event arrives.
     */
    public void setUnit(LevelScene unit) {
        this.unit = unit;
    }
}
