package game;

import app.draw.DrawList;
import app.units.SoundChannel;
import app.units.SoundPlayer;

public abstract class LevelView extends SoundPlayer {

    private final LevelScreen owner;
    public int grade;

    public LevelView(SoundChannel channel, String name, LevelScreen level) {
        super(channel, name);
        // Starts at -1, the same value GameStructLevel uses for no result.
        this.grade = -1;
        this.owner = level;
    }

    public void render(DrawList view, GameStructLevel level) {
        draw(view);
    }
}
