/*
 * Adapts the game context's string table to StringTable and TagList, forwarding every lookup at
 * call time so that changes to that table are seen.
 */
package app.ui2;

import app.game.GameContext;
import app.res.StringTable;
import tags.TagList;

/**
 * The texts a menu screen reads: the game context's string table, looked up by id or by tag.
 */
public class LevelConfig extends StringTable implements TagList
{
    private final GameContext context;

    public LevelConfig(GameContext context)
    {
        this.context = context;
    }

    public final GameContext getContext()
    {
        return context;
    }

    @Override
    public String findString(int id)
    {
        return context.getStringTable().findString(id);
    }

    @Override
    public String getString(int id)
    {
        return context.getStringTable().getString(id);
    }

    /**
     * The text under tag, or null when there is none.
     */
    @Override
    public String getString(int tag, int flags)
    {
        // flags are ignored, and the tag is looked up as an id through findString.
        return findString(tag);
    }
}
