package game;

import app.draw.DrawList;
import app.units.SoundChannel;
import app.units.SoundPlayer;
import app.vecmath.Vector3;

public abstract class LevelView extends SoundPlayer {

    private final LevelScreen owner;
    public int grade;
    private final Vector3 listenerOffset = new Vector3();
    private final Vector3 listenerUp = new Vector3();
    private final Vector3 listenerTarget = new Vector3();

    public LevelView(SoundChannel channel, String name, LevelScreen level) {
        super(channel, name);
        // Starts at -1, the same value GameStructLevel uses for no result.
        this.grade = -1;
        this.owner = level;
    }

    public void render(DrawList view, GameStructLevel level) {
        draw(view);
    }

    /**
     * Places the listener of the level's sounds: offset from the player, its up direction and the
     * direction it looks in (copies are kept).
     */
    public void lookAt(Vector3 offset, Vector3 up, Vector3 target) {
        listenerOffset.copyFrom(offset);
        listenerUp.copyFrom(up);
        listenerTarget.copyFrom(target);
    }
}
