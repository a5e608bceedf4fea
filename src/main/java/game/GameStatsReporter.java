/*
 * Records game results into an AppConfig store under keys built with ConfigKeys. applyScores is
 * the single write path: it picks a starting score, lets each modifier raise it, and stores the
 * result. recordWorld writes the finished-world count, the level id, an outcome code and a
 * per-level-set grade score. recordDeaths matches coordinates against CounterWrappers added
 * through recordResult and adds their counts under NUM_DEAD. With a null store, every read gives 0
 * and every write is skipped.
 */
package game;

import app.config.AppConfig;
import app.config.ConfigKeys;
import app.draw.DrawList;
import h5.ListSearch;
import app.collection.ArrayFactories;

public class GameStatsReporter {
	/**
	 * Built once, when the class loads, from the RESULT prefix and the LAST_LEVEL tag.
	 */
	public static final String				resultKey	= lastLevelKey("RESULT");

	private app.collection.EntityList							levelCounters;
	private AppConfig						stateStore;

	public GameStatsReporter(AppConfig settings, int maxEntries) {
		this.stateStore = settings;
		// The first argument is maxEntries and the second is twice that, with a floor of 16. For
		// example, 5 entries gives 5 and 16, and 20 gives 20 and 40.
		levelCounters = new app.collection.EntityList(maxEntries, Math.max(maxEntries * 2, 16), ArrayFactories.defaultFactory());
	}

	public static String keyFor(String fmt, GameSettings levelSettings) {
		return composeKey(fmt, levelSettings.getKeyName());
	}

	public static String composeKey(String fmt, String keyPart) {
		return ConfigKeys.compose(fmt, keyPart);
	}

	public static String lastLevelKey(String fmt) {
		return ConfigKeys.qualify(fmt, "LAST_LEVEL");
	}

	public static String scoreGradesKey(String uniqueName) {
		return composeKey("NUM_SCORE_GRADES", levelKey("LEVELSET", uniqueName));
	}

	public static String levelKey(String prefix, String tag) {
		return ConfigKeys.qualify(prefix, tag);
	}

	public void recordResult(CounterWrapper counter) {
		// Counters are kept in call order until clearCounters; findResult searches them by point.
		levelCounters.add(counter);
	}

	public final	int getStoredInt(String key) {
		return stateStore == null ? 0 : stateStore.getIntOrDefault(key, 0);
	}

	public final CounterWrapper findResult(int x, int y) {
		// An index of -1 means that no recorded counter matches the point.
		int idx = ListSearch.find(this.levelCounters, true, x, y);
		return idx == -1 ? null : (CounterWrapper) levelCounters.get(idx);
	}

	protected final AppConfig getStore() {
		return stateStore;
	}

	protected final void applyScores(String key, int counter, int score, ScoreModifier[] mods, ScoreModifierListener[] listeners) {
		// A score of -1 means accumulate: the stored value plus the counter, so stored 7 and
		// counter 1 gives 8. Any other score is used as given.
		if (score == -1) {
			score = getStoredInt(key) + counter;
		}
		if (mods != null) {
			for (int i = 0; i < mods.length; i++) {
				int newScore = mods[i].modifyAll(key, counter, score, listeners);
				// A modifier can only raise the score, so the result is the largest of the start
				// value and every modifier's output.
				if (newScore > score) {
					score = newScore;
				}
			}
		}
		if (stateStore != null) {
			putInt(key, score);
		}
	}

	protected void applyScoreKey(GameSettings settings, String baseKey, int counter, ScoreModifier[] mods, ScoreModifierListener[] listeners) {
		String key = keyFor(baseKey, settings);
		applyScores(key, counter, -1, mods, listeners);
	}

	public void clearCounters() {
		this.levelCounters.clear();
	}

	public void recordWorld(LevelScreen levels, LevelStatsCollector totals, LevelStatsCollector froms, ScoreModifier[] mods,
							ScoreModifierListener[] listeners) {
		GameStructLevel lastLevel	= levels.getCurrentNode();
		int				id			= lastLevel.getLevelId();
		// A level with this id records nothing.
		if (id != 589505315) {
			applyScores("NUM_GAME_WORLDS_FINISHED", 1, -1, mods, listeners);

			putInt(levelKey("LEVEL", "INTID"), id);

			String	key		= resultKey;
			int		outcome;

			// Outcome is 2 at the final step, otherwise 1 when the screen state is 6, otherwise 0.
			if (levels.isAtFinalStep()) {
				outcome = 2;
			}
			else if (levels.getState() == 6) {
				outcome = 1;
			}
			else {
				outcome = 0;
			}
			putInt(key, outcome);

			// froms is read as well, so a non-null totals requires a non-null froms.
			if (totals != null) {
				// Store special score for each level set
				int score = froms.scoreBonus - totals.scoreBonus;
				key = scoreGradesKey(totals.key);
				applyScores(key, score, froms.scoreBonus, mods, listeners);
			}
		}
	}

	protected void recordDeaths(DrawList coords, ScoreModifier[] mods, ScoreModifierListener[] listeners) {

		int numDeaths = coords.size();

		// Points with no matching counter, or with a count of 0 or less, add nothing.
		for (int i = 0; i < numDeaths; i++) {

			int				x			= coords.getX(i);
			int				y			= coords.getY(i);

			CounterWrapper	counter		= findResult(x, y);

			if (counter != null) {

				GameSettings	cell		= counter.getInner();
				int				numDead		= counter.getCount();

				if (numDead > 0) {

					// The key is NUM_DEAD combined with the cell's key name, and the count is
					// added to the stored value.
					this.applyScoreKey(cell, "NUM_DEAD", numDead, mods, listeners);
				}
			}
		}
	}

	/**
	 * With a null store nothing is written.
	 */
	protected final void putInt(String key, int score) {
		if (stateStore != null) {
			stateStore.setInt(key, score);
		}
	}
}
