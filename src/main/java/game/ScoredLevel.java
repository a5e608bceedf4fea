/*
 * Extends a level cell with a best score, where Integer.MIN_VALUE means none, grade thresholds
 * built on first use by createGradeThresholds, and a result label. Storing a score through
 * setScoreOverride recomputes the grade from the thresholds and can only raise it. The score is
 * persisted after the parent's data under version 0, which readFields reads back as section 0.
 */
package game;

import app.util.ArrayUtil;
import app.config.AppConfig;
import text.DefaultFont;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import persist.PersistIO;
import app.res.StringTable;

public class ScoredLevel extends GameStructLevel {

    private int score = Integer.MIN_VALUE;
    private int[] gradeThresholds;
    private String resultLabel;

    public ScoredLevel(int levelId, DefaultFont strings) {
        super(levelId, strings);
    }

    public ScoredLevel(ScoredLevel other) {
        super(other);
        this.score = other.score;
        this.gradeThresholds = (int[]) ArrayUtil.copyArray(other.gradeThresholds);
        this.resultLabel = other.resultLabel;
    }

    public final String getResultLabel() {
        return this.resultLabel;
    }

    public final int getGradeForScore(int score) {
        return computeGrade(score, null);
    }

    public final int computeGrade(int score, float[] result) {
        // Thresholds are ascending upper bounds. The grade is the number of thresholds the score
        // reaches minus one, and result[0] gets the fraction covered of the band the score sits
        // in. With {100, 200, 2147483646}, 50 gives -1 and 0.5, 150 gives 0 and 0.5, and 250 gives
        // 1 with a tiny fraction. A score of MIN_VALUE or absent thresholds gives -1 and 0; a
        // score past every bound with no open top gives length - 1 and 0.
        int i = -1;
        float factor = 0.0f;
        if (score != Integer.MIN_VALUE) {
            int[] thresholds = getGradeThresholds();
            if (thresholds != null) {
                int index = 0;
                while (index < thresholds.length) {
                    int high = thresholds[index];
                    // 2147483646 marks an open-ended top grade
                    if (high == 2147483646 || score < high) {
                        int low = 0;
                        if (index != 0) {
                            low = thresholds[index - 1];
                        }
                        int idx = score - low;
                        factor = idx / (float) (high - low);
                        break;
                    }
                    i++;
                    index++;
                }
            }
        }

        if (result != null) {
            result[0] = factor;
        }
        return i;
    }

    @Override
    public void readFields(DataInput input, int section) throws IOException {
        if (section == 0) {
            setScoreOverride(input.readInt());
        } else {
            super.readFields(input, section);
        }
    }

    public final int getGradeThreshold(int index) {
        return getGradeThresholds()[index];
    }

    public int getMaxScore(int grade) {
        return 10000;
    }

    public int getMinScore(int grade) {
        return 0;
    }

    public int getScoreRange(int grade) {
        // With the default bounds this gives 10001 when usesScore is true and 101 otherwise.
        if (usesScore()) {
            return getMaxScore(grade) - getMinScore(grade) + 1;
        }
        return 101;
    }

    public final float getScoreScaling() {
        return getProperties().getFloat("resultGradeScoreScaling");
    }

    protected final int[] getGradeThresholds() {
        // Null means not built; if createGradeThresholds returns null, the build is retried on
        // every call.
        if (this.gradeThresholds == null) {
            resetGradeThresholds();
        }
        return this.gradeThresholds;
    }

    public DefaultFont getStringProvider(StringTable table, int id) {
        return null;
    }

    @Override
    public int getGradeCount() {
        // Builds the thresholds first, because setGradeThresholds is what sets the grade count.
        getGradeThresholds();
        return super.getGradeCount();
    }

    public final int getScoreOverride() {
        return this.score;
    }

    /**
     * The same as getScoreOverride.
     */
    public final int getBestScore() {
        return this.score;
    }

    @Override
    public Object copy() {
        return new ScoredLevel(this);
    }

    public boolean usesScore() {
        return false;
    }

    @Override
    public void writeFields(DataOutput output) throws IOException {
        super.writeFields(output);
        PersistIO.writeVersion(output, 0);
        output.writeInt(this.score);
    }

    public final void setGradeThreshold(int index, int value) {
        getGradeThresholds()[index] = value;
    }

    public void setScoreScaling(float factor) {
        getProperties().setFloat("resultGradeScoreScaling", factor);
    }

    public void setGradeThresholds(int[] thresholds) {
        this.gradeThresholds = thresholds;
        // The grade count follows the array length, 0 for null, which bounds the grades that
        // isValidGrade accepts.
        setGradeCount(thresholds == null ? 0 : thresholds.length);
    }

    public void setScoreOverride(int value) {
        this.score = value;
        updateResultGrade();
    }

    @Override
    protected boolean hasOverride() {
        return super.hasOverride() || this.score != Integer.MIN_VALUE;
    }

    @Override
    protected void initDefaults(AppConfig properties) {
        super.initDefaults(properties);
        // -1 is the scaling default; this runs from the base constructor.
        properties.setFloat("resultGradeScoreScaling", -1.0f);
    }

    protected boolean trySetDefaultScore() {
        // Only a level without a grade changes. The grade is then forced to 0 even when the
        // thresholds map score 0 to -1, as they do with a first threshold of 100.
        if (getResultGrade() != -1) {
            return false;
        }
        setScoreOverride(0);
        setResultGrade(0);
        return true;
    }

    public final void resetGradeThresholds() {
        setGradeThresholds(createGradeThresholds());
    }

    protected void updateResultGrade() {
        int grade;
        int score = this.score;
        // A score that maps to a lower grade than the stored one leaves the grade unchanged.
        if (score != Integer.MIN_VALUE && (grade = getGradeForScore(score)) > getResultGrade()) {
            setResultGrade(grade);
        }
    }

    @Override
    public void mergeResultGrade(GameStructLevel other) {
        super.mergeResultGrade(other);
        // other must be a ScoredLevel. The score is raised directly without recomputing the grade,
        // which the parent merge has already taken.
        ScoredLevel levelmode = (ScoredLevel) other;
        this.score = Math.max(this.score, levelmode.score);
    }

    public int[] createGradeThresholds() {
        return null;
    }
}
