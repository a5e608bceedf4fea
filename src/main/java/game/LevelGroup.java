/*
 * Holds a grid of level cells as rows, each an ItemGroup of GameStructLevel items, and converts
 * between a flat level index and a row and column through the GridDistance mapper installed once
 * in the static block. The active row and the position within it pick the current cell. initTiles
 * walks from the start of every row, marking cells visited and completed and spreading completion
 * along each cell's links or to the next cell; tick resets the rows and repeats this. onStart
 * stores a better score from a finished level and reports stats, bindings and unlocked sets, while
 * writeFields and readFields persist every row followed by the active row index.
 */
package game;

import app.util.Bounds;
import app.collection.EntityList;
import app.config.AppConfig;
import app.game.GameContext;
import base.ItemArrays;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import app.resource.ResourceRef;
import persist.PersistIO;
import store.Store;
import app.util.CopyUtil;
import app.util.Processor;
import app.scene5.SceneNode;

public abstract class LevelGroup extends GameManager {

    private int rowCount;
    private int activeIndex;
    private final ItemGroup[] tiles;
    private int subIndex;

    public LevelGroup(LevelGrid world, AppConfig config, SceneNode level, ScoreModifier[] scoreBindings, NamedValue[] blocks, Store store, ItemGroup[] tiles) {
        super(world, config, level, scoreBindings, blocks, store);
        this.rowCount = -1;
        this.activeIndex = 0;
        this.subIndex = 0;
        this.tiles = tiles;
    }

    public LevelGroup(LevelGroup other) {
        super(other);
        this.rowCount = -1;
        this.activeIndex = 0;
        this.subIndex = 0;
        this.tiles = (ItemGroup[]) CopyUtil.copyAll(other.tiles, new ItemGroup[other.tiles.length]);
        this.activeIndex = other.activeIndex;
        this.subIndex = other.subIndex;
    }

    static {
        // The mapper is static, so every LevelGroup and the static helpers share one GridDistance.
        setGlobalContext(new GridDistance());
    }

    public static GridDistance getMapper() {
        return (GridDistance) globalContext;
    }

    /**
     * Here x is the row and y the column. A cell already visited (flag 1) is skipped unless this
     * visit clears it and it is not yet done; this ends cycles among linked cells yet lets a
     * clearing pass upgrade a cell that an earlier pass left uncleared.
     */
    private void fillTile(int x, int y, boolean isCleared, int flags) {
        GameStructLevel el = getCell(x, y);
        if (el.hasFlag(1) && (!isCleared || el.isMarkedDone())) {
            return;
        }
        el.setFlag(1);
        el.setCompleted(isCleared);
        propagateUpdate(el, x, y, isCleared, flags);
    }

    /**
     * Gives each of tilegroup[start] to tilegroup[start + count - 1] the level id
     * mapper.indexOf(x, y, index) for its own array position; the range must lie within the array.
     */
    public static void fillCells(int x, int y, GameStructLevel[] tilegroup, int start, int count) {
        GridDistance mapper = getMapper();
        for (int index = start; index < start + count; index++) {
            tilegroup[index].setLevelId(mapper.indexOf(x, y, index));
        }
    }

    public GameStructLevel getCellByIndex(int index) {
        GridDistance mapper = getMapper();
        // yOf yields the row and xOf the column, matching getCell's argument order.
        return getCell(mapper.yOf(index), mapper.xOf(index));
    }

    public final GameStructLevel getCell(int x, int y) {
        return tiles[x].getItem(y);
    }

    public final int findLastSetValue() {
        // Scans rows from the last counted one back to row 0, and each row from its last item, so
        // the result is the level id of the latest cell holding a result, or -1 when no cell has
        // one.
        for (int ix = getRowCount() - 1; ix >= 0; ix--) {
            ItemGroup tile = getTile(ix);
            for (int item = tile.getItemCount() - 1; item >= 0; item--) {
                GameStructLevel level = tile.getItem(item);
                if (level.hasResult()) {
                    return level.getLevelId();
                }
            }
        }
        return -1;
    }

    @Override
    public void readFields(DataInput input, int section) throws IOException {
        if (section == 1) {
            while (true) {
                int tileIndex = input.readInt();
                // marker that ends the list of tiles
                if (tileIndex == 589505315) {
                    return;
                }
                // An out-of-range index is read into a discarded copy of tile 0, which consumes
                // that tile's data so the next index is read from the right place.
                PersistIO.read(tileIndex < 0 || tileIndex >= this.tiles.length ? (ItemGroup) this.tiles[0].copy() : getTile(tileIndex), input);
            }
        } else if (section == 2) {
            int index = input.readInt();
            // A stored index outside the rows falls back to 0.
            this.activeIndex = index >= 0 && index < this.tiles.length ? index : 0;
        } else {
            super.readFields(input, section);
        }
    }

    public final int getSubIndex() {
        return this.subIndex;
    }

    public final int getLastCellValue() {
        // Takes the first item of the last counted row that indexOfFirst(4, 1) selects, falls back
        // to the row's last item when none is selected, and returns its level id.
        ItemGroup itemgroup = getTile(getRowCount() - 1);
        EntityList entitylist = new EntityList(1, 0);
        itemgroup.indexOfFirst(4, 1, entitylist);
        return ((GameStructLevel) (entitylist.size() <= 0 ? itemgroup.getItem(itemgroup.getItemCount() - 1) : entitylist.first())).getLevelId();
    }

    @Override
    public ReusableBase createDefaultMode() {
        // When no cell has a result, findLastSetValue gives -1, which createResult turns into
        // mapper.firstIndex() only if flag 512 is set.
        return createResult(findLastSetValue());
    }

    public final int getNextIndex(int index) {
        GridDistance mapper = getMapper();
        int z = mapper.zOf(index);
        int y = mapper.yOf(index);
        int x = mapper.xOf(index);
        // Steps to the next column of the same row, or to column 0 of the next row, carrying z
        // over unchanged. In a row of 4 items, column 3 moves to column 0 of the next row, or
        // yields -1 when the row is the last counted one.
        ItemGroup itemgroup = getTile(y);
        if (x < itemgroup.getItemCount() - 1) {
            x++;
        } else {
            if (y >= getRowCount() - 1) {
                return -1;
            }
            y++;
            x = 0;
        }
        return mapper.indexOf(z, y, x);
    }

    @Override
    public ReusableBase createModeAt(int index) {
        return createResult(getMapper().cellToIndex(index));
    }

    /**
     * The level being played, or null.
     */
    public final LevelScreen getCurrentState() {
        return getCurrentLevel();
    }

    /**
     * The level sets are the tiles.
     */
    public final int getLevelsetCount() {
        return getTileCount();
    }

    public final ItemGroup getLevelset(int index) {
        return getTile(index);
    }

    /**
     * Runs the collector over the items of len level sets from start.
     */
    public final void collectStats(LevelStatsCollector stats, int start, int len) {
        applyToTiles(stats, start, len);
    }

    /**
     * The game mode the grid rows belong to.
     */
    public final int getGroupIndex() {
        return getLevelIndex();
    }

    /**
     * The cell with the level id.
     */
    public final GameStructLevel getLevel(int levelId) {
        return getCellByIndex(levelId);
    }

    /**
     * The active level set's index.
     */
    public final int getCurrentStage() {
        return getActiveIndex();
    }

    /**
     * The active level's number within its set, counted from 1.
     */
    public final int getCurrentLevelNumber() {
        return getSubIndex() + 1;
    }

    /**
     * The number, counted from 1, of the last level of the active set in the leading run of done
     * levels; 0 when none is done.
     */
    public final int getHighestLevelNumber() {
        return getActiveTile().lastReadyIndex() + 1;
    }

    public final ItemGroup getActiveTile() {
        return this.tiles[this.activeIndex];
    }

    public final ItemGroup getTile(int x) {
        return this.tiles[x];
    }

    public final int getActiveIndex() {
        return this.activeIndex;
    }

    protected void markVisible(Bounds output) {
        // Flag 256 makes every row visible; otherwise only row 0 is. The contains checks keep
        // existing entries from being added twice.
        if (isFlagSet(256)) {
            int count = getTileCount();
            for (int x = 0; x < count; x++) {
                if (!output.contains(x)) {
                    output.add(x);
                }
            }
        } else if (!output.contains(0)) {
            output.add(0);
        }
    }

    public final int getTileCount() {
        return this.tiles.length;
    }

    public final int getRowCount() {
        // -1 means not yet counted; the count is computed once per instance, copies start again at
        // -1, and resetTiles does not clear it.
        if (this.rowCount == -1) {
            this.rowCount = countMatching(1, 2, null);
        }
        return this.rowCount;
    }

    protected boolean shouldTrackResult(LevelScreen level) {
        // Records a result only when the level reached state 6 and its current node's id differs
        // from the value also used as the tile-list end marker.
        return level.getCurrentNode().getLevelId() != 589505315 && level.getState() == 6;
    }

    public boolean isResultUnset() {
        // The current cell must be a ScoredLevel, or the cast throws.
        return ((ScoredLevel) getCurrentCell()).getResultGrade() == -1;
    }

    public void setCellValue(int x, int y, int start, int end) {
        this.tiles[y].rebuildRange(start, end);
    }

    protected void propagateUpdate(GameStructLevel el, int x, int y, boolean isCleared, int flags) {
        // Completion passes on only from a cell that has a result, or when flags bit 1 is set.
        // Example with no flags: filling row 0 cleared marks cell 0 done; if cell 0 has a result,
        // cell 1 is filled cleared too, and if cell 1 has none, cell 2 is filled but left not
        // done, so each played cell opens the one after it.
        boolean cleared = isCleared && (el.hasResult() || (flags & 1) != 0);
        // With flag 64, the cell's tile indices are followed as links instead of the row order,
        // each converted to a row and column by the mapper.
        if (isFlagSet(64)) {
            int count = el.getTileCount();
            if (count > 0) {
                GridDistance mapper = getMapper();
                for (int i = 0; i < count; i++) {
                    int target = el.getTileIndex(i);
                    fillTile(mapper.yOf(target), mapper.xOf(target), cleared, flags);
                }
            }
        } else if (y < this.tiles[x].getTotal() - 1) {
            fillTile(x, y + 1, cleared, flags);
        } else if (isFlagSet(128) && x < this.tiles.length - 1) {
            fillTile(x + 1, 0, cleared, flags);
        }
    }

    protected void applyTileBindings(ScoredLevel el, int previousScore, int score, LevelStatsCollector stats) {
        // Levels with flag 32 push nothing. Each listener gets up to three updates: the new score
        // under the setting named by the level's result label, the row's score sum from stats
        // under the setting named by the row's label, and the indexToCell value under the setting
        // named by the row's tag. A missing name, or a name that findSetting resolves to null,
        // skips that update.
        if (!el.hasFlag(32)) {
            NamedValueListener[] listener_arr = getBlocks();
            if (listener_arr == null) {
                return;
            }
            int levelId = el.getLevelId();
            GridDistance mapper = getMapper();
            ItemGroup tile = getTile(mapper.yOf(levelId));
            String propName = el.getResultLabel();
            String levelName = tile.getLabel();
            String name = tile.getTag();
            NamedValue ref1 = propName == null ? null : findSetting(propName);
            NamedValue ref2 = levelName == null ? null : findSetting(levelName);
            NamedValue ref3 = null;
            int indexValue = Integer.MIN_VALUE;
            if (name != null) {
                ref3 = findSetting(name);
                indexValue = mapper.indexToCell(levelId);
            }
            for (int index = 0; index < listener_arr.length; index++) {
                NamedValueListener listener = listener_arr[index];
                if (ref1 != null) {
                    listener.onValueChanged(ref1, score);
                }
                if (ref2 != null) {
                    listener.onValueChanged(ref2, stats.scoreSum);
                }
                if (ref3 != null) {
                    listener.onValueChanged(ref3, indexValue);
                }
            }
        }
    }

    @Override
    public void writeFields(DataOutput output) throws IOException {
        // After the parent's data comes version 1, then pairs of row index and row data, then the
        // end marker, then version 2 with the active index, matching readFields sections 1 and 2.
        super.writeFields(output);
        PersistIO.writeVersion(output, 1);
        ItemGroup[] stack_array = this.tiles;
        for (int ix = 0; ix < stack_array.length; ix++) {
            output.writeInt(ix);
            PersistIO.write(stack_array[ix], output);
        }
        // marker that ends the list of tiles
        output.writeInt(589505315);
        PersistIO.writeVersion(output, 2);
        output.writeInt(this.activeIndex);
    }

    public final void applyToTiles(Processor handler, int start, int len) {
        // Covers rows start to start + len - 1 with no bounds check, so the range must lie within
        // getTileCount().
        for (int index = start; index < len + start; index++) {
            this.tiles[index].forEachItem(handler);
        }
    }

    public final void resetSubIndex(int index) {
        setSubIndex(index, false);
    }

    public final void setSubIndex(int index, boolean markPending) {
        if (markPending) {
            setPending(true);
        }
        this.subIndex = index;
    }

    public final void setActiveIndex(int index) {
        // Only an actual change marks the group pending; the position within the row always
        // returns to 0 without marking it.
        if (index != this.activeIndex) {
            setPending(true);
        }
        this.activeIndex = index;
        resetSubIndex(0);
    }

    @Override
    public ProgressTracker createTracker(GameContext s) {
        LevelScreen levelsection = getCurrentLevel();
        // While a level is playing, its config is reused; otherwise a fresh state is built for the
        // current cell.
        return levelsection != null ? levelsection.getConfig() : createState(s, getCurrentCell());
    }

    protected final void initTiles() {
        int i_tilecount = getTileCount();
        Bounds bitmask = new Bounds(i_tilecount, 0);
        markVisible(bitmask);
        // This check sets flags bit 1, which lets completion pass through cells that have no
        // result.
        boolean flag = hasCheck("skeleton_key_master");
        for (int i = 0; i < i_tilecount; i++) {
            // Each row is filled from column 0 and is cleared only when markVisible included it.
            fillTile(i, 0, bitmask.contains(i), flag ? 1 : 0);
        }
        // If the first cell of the active row is not ready after the fill, the active row falls
        // back to row 0.
        if (!getTile(getActiveIndex()).isFirstReady()) {
            setActiveIndex(0);
        }
    }

    public boolean tryInitResult() {
        // Only a current cell without a grade is changed: it gets score 0 and grade 0, and the
        // group is marked pending.
        if (((ScoredLevel) getCurrentCell()).trySetDefaultScore()) {
            setPending(true);
            return true;
        }
        return false;
    }

    @Override
    public void onRemoteUpdate(GameManager ref) {
        super.onRemoteUpdate(ref);
        LevelGroup levelgroup = (LevelGroup) ref;
        // Rows are matched by position up to the shorter of the two arrays; rows beyond that keep
        // their own state.
        int i_min = Math.min(this.tiles.length, levelgroup.tiles.length);
        for (int i = 0; i < i_min; i++) {
            this.tiles[i].copyStatesFrom(levelgroup.tiles[i]);
        }
    }

    @Override
    protected LevelScreen createLevel(int flags) {
        int childIndex = -1;
        // Flags bit 1 selects child index -2 instead of -1 for the created object.
        if ((flags & 1) != 0) {
            childIndex = -2;
        }
        return (LevelScreen) getContext().createObjectWith(2001, childIndex, this);
    }

    @Override
    protected void onStart() {
        LevelStatsCollector levelstats_delta = null;
        LevelStatsCollector levelstats_prev = null;
        LevelScreen levelsection = getCurrentLevel();
        // Needs a current level. The step counts only if it is higher than the stored score. The
        // visible rows and the row's stats are captured before the score is stored and again after
        // it, so both sets of stats reach the save store, and the later stats feed
        // applyTileBindings.
        if (shouldTrackResult(levelsection)) {
            ScoredLevel levelmode = (ScoredLevel) levelsection.getCurrentNode();
            int newScore = levelsection.getStep();
            int oldScore = levelmode.getScoreOverride();
            if (newScore > oldScore) {
                int count = getTileCount();
                Bounds old_mask = new Bounds(count, 0);
                markVisible(old_mask);
                ItemGroup tile = getTile(getMapper().yOf(levelmode.getLevelId()));
                levelstats_prev = new LevelStatsCollector(tile.getName());
                tile.forEachItem(levelstats_prev);
                levelmode.setScoreOverride(newScore);
                setPending(true);
                LevelStatsCollector levelstats = new LevelStatsCollector(tile.getName());
                tile.forEachItem(levelstats);
                applyTileBindings(levelmode, oldScore, newScore, levelstats);
                levelstats_delta = levelstats;
                Bounds new_mask = new Bounds(count, 0);
                markVisible(new_mask);
                // A list entry is appended only when more rows are visible after the score than
                // before; it holds the union of both masks as CSV.
                if (new_mask.size() > old_mask.size()) {
                    Bounds changed = new Bounds(count, 0);
                    changed.unionOf(old_mask, new_mask);
                    if (changed.size() > 0) {
                        getConfig().appendList("LevelSetsUnlockedNew", changed.toCsv(), ',');
                    }
                }
            }
        }
        // Levels with a rule record the rule's name in TutorialsCompleted when they reached state
        // 6 and report nothing else. Other levels report to the save store, with both stats null
        // when no better score was stored.
        if (levelsection.hasRule()) {
            RuleBase rule = levelsection.getRule();
            if (levelsection.getState() == 6) {
                String file = rule.getName();
                if (file != null) {
                    getConfig().addValue("TutorialsCompleted", file, ',');
                }
            }
        } else {
            GameStatsReporter reporter = levelsection.getSaveStore();
            if (reporter != null) {
                reporter.recordWorld(levelsection, levelstats_prev, levelstats_delta, getUnits(), getChunks());
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        resetTiles();
        initTiles();
    }

    @Override
    public ResourceRef getRef() {
        LevelStatsCollector levelstatsquery = new LevelStatsCollector(null);
        applyToTiles(levelstatsquery, 0, getTileCount());
        ResourceRef assetdependency = new ResourceRef();
        // Sums the stats over every row; scoreSum and scoreBonus are reported as the score and the
        // result grades.
        assetdependency.path = "Score: " + levelstatsquery.scoreSum + ", ResultGrades: " + levelstatsquery.scoreBonus;
        return assetdependency;
    }

    protected void resetTiles() {
        int count = getTileCount();
        for (int ix = 0; ix < count; ix++) {
            getTile(ix).refreshAll();
        }
    }

    public ReusableBase createResult(int index) {
        // With flag 512: -1 becomes mapper.firstIndex(). Otherwise, a missing next cell gives the last
        // cell of the last row, and a next cell that is marked done replaces the index.
        if (isFlagSet(512)) {
            if (index == -1) {
                index = getMapper().firstIndex();
            } else {
                // Example with flag 512: for index 5, if next index 6 is marked done the result
                // wraps 6; if 6 is not done, 5 is kept; at the last cell, getLastCellValue is
                // used.
                int next = getNextIndex(index);
                if (next == -1) {
                    index = getLastCellValue();
                } else if (getCellByIndex(next).isMarkedDone()) {
                    index = next;
                }
            }
        }
        return new IntValue(index);
    }

    public final int countMatching(int first, int second, EntityList mask) {
        // Counts with ItemArrays.indexOfFirst over every row, using first and second.
        return ItemArrays.indexOfFirst(this.tiles, first, second, 0, this.tiles.length, null);
    }

    public final GameStructLevel getCurrentCell() {
        return getCell(this.activeIndex, this.subIndex);
    }
}
