/*
 * View parameters that keep an item group in the inherited value and a stats collector; a copy
 * shares the same collector reference.
 */
package app.scene4;

import game.ItemGroup;
import game.LevelStatsCollector;
import ui.scene.ViewParams;

public class CloneableSprite extends ViewParams {
    public final LevelStatsCollector frame;

    public CloneableSprite(ItemGroup data, LevelStatsCollector frame) {
        super();
        this.value = data;
        this.frame = frame;
    }

    public CloneableSprite(CloneableSprite source) {
        super(source);
        this.frame = source.frame;
    }

    @Override
    public Object copy() {
        return new CloneableSprite(this);
    }
}
