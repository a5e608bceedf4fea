/*
 * Models one level cell: its level id, a sequence number, optional links to other cells stored as
 * tile indices, a grade count set through setGradeCount, and the best result grade, where -1 means
 * none. Only the result grade is persisted: writeFields emits it under version 1, and readFields
 * section 1 reads it back, keeping the higher of the stored and loaded grade. buildRenderTarget
 * fills a new DrawList through the drawBase, drawMiddle and drawTop hooks, in that order.
 * Tutorials and other settings live in the AppConfig returned by getProperties.
 */
package game;

import app.util.ArrayUtil;
import app.util.Bounds;
import app.collection.EntityList;
import app.config.AppConfig;
import app.action.BaseAction;
import text.DefaultFont;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import app.log.Diagnostics;
import app.draw.DrawList;
import app.draw.ListenerList;
import persist.Persistable;
import persist.PersistIO;
import text.Labeled;
import app.util.Copyable;

public abstract class GameStructLevel extends BaseAction implements Persistable, Copyable, Labeled {

    private ItemGroup parentTile;
    private int gradeCount;
    private int resultGrade;
    private final AppConfig properties;
    private int levelId;
    private final DefaultFont strings;
    private int sequence;
    private int[] tileIndices;

    /**
     * initDefaults runs on the fresh config before this constructor returns, so a subclass
     * override runs before that subclass's own field initializers and may use only the config it
     * is passed.
     */
    public GameStructLevel(int levelId, DefaultFont strings) {
        this.gradeCount = 0;
        this.resultGrade = -1;
        this.properties = new AppConfig(12);
        setLevelId(levelId);
        this.strings = strings;
        setSequence(0);
        initDefaults(this.properties);
    }

    /**
     * Starts from the same defaults as the other constructor, then takes every field from other;
     * initDefaults is not called here, because the config contents come from copyFrom instead.
     */
    public GameStructLevel(GameStructLevel other) {
        super(other);
        this.gradeCount = 0;
        this.resultGrade = -1;
        this.properties = new AppConfig(12);
        this.levelId = other.levelId;
        this.strings = other.strings;
        this.sequence = other.sequence;
        this.tileIndices = (int[]) ArrayUtil.copyArray(other.tileIndices);
        this.gradeCount = other.gradeCount;
        this.resultGrade = other.resultGrade;
        this.properties.copyFrom(other.properties);
    }

    /**
     * Adds up getGradeCount over all nodes except those with flag 32; for grade counts 3, 4 and 2
     * with the middle node flagged, the sum is 5. Null elements are not skipped.
     */
    public static int sumGrades(GameStructLevel[] nodes) {
        int totalGrades = 0;
        for (int index = 0; index < nodes.length; index++) {
            GameStructLevel node = nodes[index];
            if (!node.hasFlag(32)) {
                totalGrades += node.getGradeCount();
            }
        }
        return totalGrades;
    }

    @Override
    public void readFields(DataInput input, int section) throws IOException {
        // A loaded grade can only raise resultGrade: with 3 grades and a stored grade of 1, a
        // loaded 2 replaces it, a loaded 0 is ignored, and a loaded 3 fails isValidGrade and is
        // reported.
        if (section == 1) {
            int i_grade = input.readInt();
            if (isValidGrade(i_grade)) {
                if (i_grade > this.resultGrade) {
                    setResultGrade(i_grade);
                }
            } else {
                Diagnostics.failState("GameStructLevel", "readData", "Invalid result grade: " + i_grade);
            }
        }
    }

    protected EntityList getEntities(LevelScreen level) {
        return null;
    }

    public final int getTileIndex(int index) {
        return this.tileIndices[index];
    }

    protected final int[] getTileIndices() {
        return this.tileIndices;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final String getTitle() {
        return this.strings.getString(0);
    }

    /**
     * tileIndices is null when no links were set, including after setTileSet with an empty mask,
     * so this reports 0 where getTileIndex would throw.
     */
    public final int getTileCount() {
        if (this.tileIndices == null) {
            return 0;
        }
        return this.tileIndices.length;
    }

    public int getGradeCount() {
        return this.gradeCount;
    }

    public final String[] getTutorials() {
        return getProperties().getStringArray("tutorials", ',');
    }

    @Override
    public void writeFields(DataOutput output) throws IOException {
        // The version written here is the section number that readFields handles.
        PersistIO.writeVersion(output, 1);
        output.writeInt(this.resultGrade);
    }

    public final DrawList buildRenderTarget(ListenerList canvas, ProgressTracker r) {
        DrawList view = new DrawList(32, 32);
        drawBase(view, canvas, r);
        drawMiddle(view, canvas, r);
        drawTop(view, canvas, r);
        return view;
    }

    protected void drawBase(DrawList view, ListenerList r_config, ProgressTracker r) {
    }

    protected void drawMiddle(DrawList view, ListenerList r_config, ProgressTracker r) {
    }

    protected void drawTop(DrawList view, ListenerList r_config, ProgressTracker r) {
    }

    public final int getResultGrade() {
        return this.resultGrade;
    }

    protected boolean hasOverride() {
        return false;
    }

    protected void initDefaults(AppConfig properties) {
    }

    public final boolean isMarkedDone() {
        return hasFlag(2);
    }

    public boolean hasResult() {
        return this.resultGrade != -1;
    }

    /**
     * Accepts -1, the no-result value, or 0 to getGradeCount() - 1; subclasses may compute the
     * count lazily in getGradeCount.
     */
    protected boolean isValidGrade(int grade) {
        return grade == -1 || (grade >= 0 && grade < getGradeCount());
    }

    @Override
    public final int getLevelId() {
        return this.levelId;
    }

    public final boolean isMarkedSkipped() {
        return hasFlag(8);
    }

    public final AppConfig getProperties() {
        return this.properties;
    }

    /**
     * Keeps the higher grade, so -1 from either side never replaces a real result.
     */
    public void mergeResultGrade(GameStructLevel other) {
        this.resultGrade = Math.max(this.resultGrade, other.resultGrade);
    }

    public void onAttach(LevelScreen level) {
    }

    /**
     * Flag 2 is the one isMarkedDone reads.
     */
    public void setCompleted(boolean status) {
        if (status) {
            setFlag(2);
        } else {
            clearFlag(2);
        }
    }

    /**
     * A null or empty mask stores null rather than an empty array; the returned this allows
     * chained calls.
     */
    public final GameStructLevel setTileSet(Bounds mask) {
        int[] array;
        if (mask != null && mask.size() > 0) {
            array = new int[mask.size()];
            mask.copyTo(array);
        } else {
            array = null;
        }
        return setTileIndices(array);
    }

    public GameStructLevel setTileIndices(int[] indices) {
        this.tileIndices = indices;
        return this;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    void setParentTile(ItemGroup tile) {
        this.parentTile = tile;
    }

    protected final void setGradeCount(int count) {
        this.gradeCount = count;
    }

    /**
     * A null string clears the tutorials by passing a null array; tutorials are kept as one
     * comma-separated "tutorials" property that getTutorials splits again.
     */
    public final void setTutorial(String str) {
        setTutorials(str == null ? null : new String[]{str});
    }

    public void setTutorials(String[] tutorials) {
        getProperties().setStringArray("tutorials", tutorials, ',');
    }

    protected void setResultGrade(int grade) {
        this.resultGrade = grade;
    }

    protected void setupProperties(AppConfig properties, LevelScreen state) {
    }
}
