/*
 * Accumulates totals over GameStructLevel objects passed to process and ignores other objects.
 * initialize zeroes all five counters, so call it before each pass.
 */
package game;

import app.util.Processor;

public class LevelStatsCollector extends Processor {
	public final String					key;

	public int							totalValue, scoreBonus, scoreSum, deadCount, count;

	public LevelStatsCollector(String key) {
		this.key	= key;
	}

	@Override
	public int process(Object data) {

		if (data instanceof GameStructLevel) {
			accumulate((GameStructLevel) data);
		}

		return 0;
	}

	public void accumulate(GameStructLevel level) {

		if (level instanceof ScoredLevel) {

			ScoredLevel skored = (ScoredLevel) level;

			int i = skored.getResultGrade();

			if (i != -1) {
				// A grade g adds g+1, so grade 0 still counts. A grade of -1 means ungraded and
				// adds to neither sum.
				this.scoreBonus += i + 1;
				this.scoreSum += skored.getScoreOverride();
			}
		}

		this.totalValue += level.getGradeCount();

		this.count++;

		if (level.isMarkedDone()) {
			this.deadCount++;
		}
	}

	@Override
	public void initialize() {
		totalValue = scoreBonus = scoreSum = deadCount = count = 0;
	}
}
