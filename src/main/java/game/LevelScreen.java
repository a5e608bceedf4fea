/*
 * Base for a playable level in a scene: it keeps the current level node, a score array whose sum
 * is the total score, a state id, bit flags in words 3 and 4, a listener list, and an optional
 * view, logger and rule. The constructor reads FRAME_RATE and builds the view only when the
 * context has a sound channel. update then loads resources until finishLevel enters the start
 * state and starts the rule. Later states go through trySetState, which recomputes scores, logs
 * and notifies listeners; completeLevel or exitGame then finishes the level once. restart zeroes
 * scores, stats counters, state and attempts for a replay.
 */
package game;

import analytics.SessionTracker;
import app.geom.Transform;
import app.log.Diagnostics;
import app.math.MathUtil;
import app.resource.ResourceBank;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.units.SoundChannel;
import app.vecmath.Vector3;
import app.scene3.Stage;
import app.util.ArrayUtil;
import app.collection.EntityList;
import app.draw.DrawList;
import app.touch.TouchHandler;
import input2.ArcInputHandler;
import app.prefs.PreferenceKeys;

public abstract class LevelScreen extends GameObject implements app.scene3.SceneView {
   public static final String SAVED_GAME_KEY = PreferenceKeys.build("dpsf", "saved_game", null);
   private int[] counters = new int[1];
   private final EntityList listeners = new EntityList(2, 2);
   private LevelView view;
   private int attempts;
   private PathRequester animator;
   protected String header = "Initial";
   private final GameStatsReporter saveStore;
   private final int frameDelay;
   private int[] scores;
   private int state = -1;
   private final RuleBase rule;
   private int totalScore;
   private ProgressTracker config;
   private GameStructLevel currentNode;
   private SessionTracker logger;
   private final int frameRate;
   private int pendingCount;

   /**
    * Both directions are normalized copies; with a positive jitter, the first is pushed along the
    * two side vectors from prepareVectors, each scaled by 0.05 times jitter times (a random value
    * minus 0.5), and then renormalized. E.g. jitter 2 with a random value of 0.9 gives a factor of
    * 0.04. A null position means the origin, and a null offset adds nothing.
    */
   public static Transform buildTween(SceneNode node, Vector3 position, Vector3 first, Vector3 second, Vector3 offset, float jitter) {
      Vector3 firstDir = Vector3.obtain();
      Vector3 secondDir = Vector3.obtain();
      firstDir.copyFrom(first);
      firstDir.normalize();
      secondDir.copyFrom(second);
      secondDir.normalize();
      if(jitter > 0.0F) {
         Vector3 sideA = Vector3.obtain();
         Vector3 sideB = Vector3.obtain();
         prepareVectors(firstDir, secondDir, sideA, sideB);
         float amount = 0.05F * jitter;
         sideA.scale(amount * (MathUtil.nextFloatUniform() - 0.5F));
         sideB.scale(amount * (MathUtil.nextFloatUniform() - 0.5F));
         firstDir.add(sideA);
         firstDir.add(sideB);
         firstDir.normalize();
         // release(2) matches the two side vectors obtained in this branch; the release(3) below
         // matches the three vectors obtained outside it.
         Vector3.release(2);
      }

      Transform transform = node.prepareMatrix();
      transform.setTwoVecs(firstDir, secondDir);
      Vector3 translation = Vector3.obtain();
      if(position == null) {
         translation.setZero();
      } else {
         translation.copyFrom(position);
      }

      if(offset != null) {
         translation.add(offset);
      }

      transform.setTranslationVec(translation);
      Vector3.release(3);
      return transform;
   }

   public static void prepareVectors(Vector3 first, Vector3 second, Vector3 outA, Vector3 outB) {
      Vector3.doubleCross(first, second, outA, outB);
   }

   /**
    * With a node, true when it has no grades or the current step is its last grade; e.g. 3 grades
    * and step 2 gives true. A node that is not a ScoredLevel has step -1, so it is final only with
    * 0 grades.
    */
   protected boolean isAtFinalStep() {
      if(this.currentNode != null) {
         int gradeCount = this.currentNode.getGradeCount();
         return gradeCount == 0 || this.getCurrentStep() == gradeCount - 1;
      } else {
         return false;
      }
   }

   /**
    * A demo level, entered by GameManager.enterMode with flag 1, records no stats and shows no
    * result.
    */
   public final boolean isDemo() {
      return this.hasFlag(3, 4);
   }

   public final boolean hasRule() {
      return this.getRule() != null;
   }

   protected void onPostRun() {
   }

   protected void onStateChanged(int newState) {
      // Scores are recomputed first so that the diagnostic, the score log and the listeners all
      // see the new total. The score is logged only with a logger, flag 4 of word 4 set and no
      // rule.
      this.recomputeScores();
      Diagnostics.emit("LevelScreen", "onStateChanged", this.stateName(newState) + ", score " + this.totalScore);
      if(this.logger != null && this.hasFlag(4, 4) && !this.hasRule()) {
         this.logScore(newState, this.getStep());
      }

      int index = 0;

      for(int count = this.listeners.size(); index < count; ++index) {
         ((TouchHandler)this.listeners.get(index)).onTick(this, newState);
      }

   }

   protected void onReset() {
   }

   protected void recordWorldPlayed() {
      if(!this.isDemo()) {
         this.saveStore.getStore().increment("NUM_GAME_WORLDS_PLAYED");
      }

   }

   public void onActivate(ResourceBank bank) {
      this.clearFlag(3, 256);
   }

   protected void onSucceed() {
   }

   public void drawLevel(ResourceBank bank, SoundChannel channel, DrawList drawList) {
      // The result is shown only for non-demo levels whose channel is present, has entries and is
      // not closed; flag 256 is set either way, and onActivate clears it.
      if(!this.isDemo() && channel != null && channel.getCount() > 0 && !channel.isClosed()) {
         this.showResult(this.view, drawList);
      }

      this.setFlag(3, 256);
   }

   protected void showResult(LevelView view, DrawList drawList) {
      view.render(drawList, this.getCurrentNode());
      this.animator.cancel();
   }

   public final void markStarted() {
      // Flag 16 is the one isLocked tests; finishRound clears it again, while attempts keeps
      // counting until restart.
      this.setFlag(3, 16);
      ++this.attempts;
      this.onPostRun();
   }

   public LevelScreen(GameScreen screen, int id, GameStructLevel node, ProgressTracker config, String header, GameStatsReporter saveStore, RuleBase rule) {
      super(screen, 2001, id);
      this.frameRate = screen.getContext().getApp().getConfig().getInt("FRAME_RATE");
      // Integer milliseconds per frame; e.g. a FRAME_RATE of 30 gives 33. A FRAME_RATE of 0 throws
      // ArithmeticException.
      this.frameDelay = 1000 / this.frameRate;
      this.currentNode = node;
      this.config = config;
      this.saveStore = saveStore;
      this.rule = rule;
      if(header != null) {
         this.setHeader(header);
      }

      // getScoreCount is overridable and runs during construction, before subclass fields are
      // initialized. A count of 0 leaves scores null, so recomputeScores skips its work and
      // getScore or addScore throws.
      int scoreCount = this.getScoreCount();
      if(scoreCount > 0) {
         this.scores = new int[scoreCount];
      }

      SoundChannel channel = screen.getContext().getSoundChannel();
      // Without a sound channel, view and animator stay null and scheduleBonus does nothing.
      if(channel != null) {
         this.view = this.createView(channel);
         this.view.prepare();
         this.animator = new PathRequester(this);
      }

      // Depth carries the state id: trySetState moves it to each new state, and onLayerChanged and
      // destroy name depths with stateName.
      this.setDepth(0);
   }

   public final void finishRound() {
      this.clearFlag(3, 16);
      this.onReset();
   }

   @Override
   protected void onLayerChanged(int oldDepth, int newDepth) {
      super.onLayerChanged(oldDepth, newDepth);
      // Moves to depth 0 are not logged; other moves are logged when a logger is set and flag 1 of
      // word 4 is on.
      if(newDepth != 0 && this.logger != null) {
         if(this.hasFlag(4, 1)) {
            this.logger.track("Game", this.stateName(newDepth), this.header, this.getDuration());
         }
      }

   }

   public void transferTo(SceneNode parent, SceneNode child) {
      parent.addChild2(child);
      child.propagateVisitor(this);
   }

   public final void replaceWith(SceneNode parent, int index) {
      this.replaceAndStore(parent, index, parent.isFlagSet(16));
   }

   protected void setHeader(String header) {
      this.header = header;
   }

   @Override
   public boolean isInterruptible() {
      boolean interruptible = super.isInterruptible();
      // Returns interruptible and not hasState: once a state is set the level reports false, and a
      // level that is already not interruptible stays false.
      return interruptible && this.hasState()?false:interruptible;
   }

   public void replaceAndStore(SceneNode parent, int index, boolean ordered) {
      SceneNode removed = parent.removeChildAtOrdered(index, ordered);
      removed.propagateVisitor(null);
      this.getScene().addToPool(removed);
   }

   protected abstract LevelView createView(SoundChannel channel);

   void setLogger(SessionTracker logger) {
      this.logger = logger;
   }

   public final void replaceWithChild(SceneNode parent, SceneNode child) {
      this.replaceWith(parent, parent.indexOfChild(child));
   }

   protected final boolean trySetState(int newState) {
      // The state changes only if setDepth accepts it; a rejected state returns false with state,
      // flags and listeners untouched.
      if(this.setDepth(newState)) {
         this.setFlag(3, 128);
         this.state = newState;
         this.onStateChanged(newState);
         return true;
      } else {
         return false;
      }
   }

   public final void ensureFinished() {
      // completeLevel sets flag 32 first, so repeated calls complete the level once until restart
      // clears the flag.
      if(!this.hasFlag(3, 32)) {
         this.completeLevel();
      }

   }

   @Override
   public void restart() {
      super.restart();
      // Clears the scene mark that advance sets, so the next positive advance sets it again.
      this.getScene().clearFlag(1, 2);
      if(this.scores != null) {
         ArrayUtil.fill(this.scores, 0, 0, this.scores.length);
      }

      this.totalScore = 0;
      if(this.saveStore != null) {
         this.saveStore.clearCounters();
      }

      this.state = -1;
      this.attempts = 0;
      // 160 is 128 + 32: it clears the mark trySetState sets and the completion mark, so
      // ensureFinished will run completeLevel again; flags 8 and 16 are not cleared here.
      this.clearFlag(3, 160);
   }

   public final void finishLevel() {
      // Order matters: the world count, the timer reset, and then the start state (2,
      // STATE_ACTIVE, by default) come before flag 8, which makes update stop loading and start
      // ticking; the rule starts last.
      this.recordWorldPlayed();
      this.resetTimer();
      this.trySetState(this.getStartState());
      this.setFlag(3, 8);
      if(this.rule != null) {
         this.rule.onStart(this);
      }

   }

   public final int getFrameDelay() {
      return this.frameDelay;
   }

   public final long getElapsed() {
      return this.getElapsedTime();
   }

   public final void completeLevel() {
      // Flag 32 is set before onSucceed and the rule's onEnd run, so a call to ensureFinished from
      // those hooks does not complete the level again.
      this.setFlag(3, 32);
      this.onSucceed();
      if(this.rule != null) {
         this.rule.onEnd(this);
      }

   }

   @Override
   public void advance(int amount) {
      Stage owner = this.getScene();
      // Marks the scene in word 1 with flag 2 on the first positive advance; restart and destroy
      // clear the mark.
      if(amount > 0 && !owner.hasFlag(1, 2)) {
         owner.setFlag(1, 2);
      }

      super.advance(amount);
   }

   public final ArcInputHandler getSession() {
      return this.getScene().getContext().getInput();
   }

   public void scheduleBonus() {
      // Requests a path only when a view exists, its grade is not -1 and no request is already
      // active, so repeated calls do not stack requests.
      if(this.view != null && this.view.grade != -1 && !this.animator.isActive()) {
         this.animator.requestPathFromHere(3, this.view.grade, 2, true, null);
      }

   }

   public final GameStructLevel getCurrentNode() {
      return this.currentNode;
   }

   /**
    * The same as getCurrentNode.
    */
   public final GameStructLevel getLevelState() {
      return this.currentNode;
   }

   public final LevelView getView() {
      return this.view;
   }

   @Override
   public void attach() {
      this.getCurrentNode().onAttach(this);
   }

   /**
    * Keeps scene informed of this level's state changes, like addListener.
    */
   public void bindScene(TouchHandler scene) {
      this.addListener(scene);
   }

   public void removeListener(TouchHandler listener) {
      this.listeners.remove(listener);
   }

   /**
    * Called each frame while the level has been drawn (flag 256 of word 3). Until finishLevel has
    * started the level (flag 8), the bank loads one more of the resources it waits for, and the
    * pending count becomes the number still waiting; GameCore starts the level when it reaches 0.
    * A started level counts -1 and runs one frame of frameDelay milliseconds.
    */
   public void update(ResourceBank bank) {
      if(!this.hasFlag(3, 8)) {
         bank.update(this.frameDelay, 1);
         this.pendingCount = bank.getActiveCount();
      } else {
         this.pendingCount = -1;
         this.onValue(this.frameDelay);
      }
   }

   public final int getPendingCount() {
      return this.pendingCount;
   }

   /**
    * Ends the game on this level: a level without a state fails, and completion runs once.
    */
   public void exitGame() {
      if(!this.hasState()) {
         this.trySetState(5);
      }

      this.ensureFinished();
   }

   /**
    * A level that has been destroyed is spent, and a new one is entered instead. A completed level
    * is not: its scores stay for the result screen.
    */
   public final boolean isExpired() {
      return this.isMarkedDirty();
   }

   /**
    * A level is locked until markStarted has run.
    */
   public final boolean isLocked() {
      return !this.hasFlag(3, 16);
   }

   /**
    * True while the level is in its active state.
    */
   public final boolean isRunning() {
      return this.state == 2;
   }

   /**
    * Refits the bounds of the level's nodes after they were edited.
    */
   public void refreshLayers() {
      this.flush();
   }

   public void addListener(TouchHandler listener) {
      // Duplicates are ignored, so each listener gets onTick once per state change.
      if(!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }

   }

   public final int getCounter(int index) {
      return this.counters[index];
   }

   public final void addScore(int index, int amount) {
      this.scores[index] += amount;
   }

   @Override
   protected int getExtraDepth() {
      return 5;
   }

   protected void logScore(int newState, int score) {
      this.logger.track("Game", "Score", this.header + " " + this.stateName(newState), score);
   }

   public final int getAttempts() {
      return this.attempts;
   }

   public int getScoreCount() {
      return 1;
   }

   protected void onScoresReady(int[] values) {
   }

   protected void recomputeScores() {
      if(this.scores != null) {
         // Zeroes every score except index 0 before onScoresReady fills them, so index 0 keeps
         // what addScore gave it; e.g. if the hook sets {10, 5, 3}, the total becomes 18.
         ArrayUtil.fill(this.scores, 0, 1, this.scores.length - 1);
         this.onScoresReady(this.scores);
         this.totalScore = ArrayUtil.sum(this.scores, 0, this.scores.length);
      }

   }

   public final ProgressTracker getConfig() {
      return this.config;
   }

   public int getCurrentStep() {
      // Maps the total score to a grade through the ScoredLevel node; any other node, or none,
      // gives -1.
      return this.currentNode instanceof ScoredLevel?((ScoredLevel)this.currentNode).getGradeForScore(this.getStep()):-1;
   }

   public final int getState() {
      return this.state;
   }

   public final int getScore(int index) {
      return this.scores[index];
   }

   public final int getStep() {
      return this.totalScore;
   }

   protected int getStartState() {
      return 2;
   }

   protected String stateName(int stateId) {
      switch(stateId) {
      case 0:
         return "STATE_IDLE";
      case 1:
      case 3:
      case 4:
      default:
         return "Unknown";
      case 2:
         return "STATE_ACTIVE";
      case 5:
         return "STATE_FAILED";
      case 6:
         return "STATE_COMPLETED";
      }
   }

   @Override
   public void destroy() {
      // Logs the depth at destroy time, after super.destroy, when a logger is set and flag 2 of
      // word 4 is on.
      super.destroy();
      if(this.logger != null) {
         if(this.hasFlag(4, 2)) {
            this.logger.track("Game", this.stateName(this.getDepth()) + "-DESTROYED", this.header, this.getDuration());
         }
      }

      this.getScene().clearFlag(1, 2);
   }

   public final GameStatsReporter getSaveStore() {
      return this.saveStore;
   }

   public final RuleBase getRule() {
      return this.rule;
   }

   public final boolean hasState() {
      return this.state != -1;
   }

   public void onEnd() {
   }

   public boolean isNotCompleted() {
      // Completed means state 6, STATE_COMPLETED; every other state, including -1, counts as not
      // completed.
      return this.getState() != 6;
   }

   /**
    * The steps are the current node's result grades; 0 without a node.
    */
   public int getStepCount() {
      return this.currentNode != null ? this.currentNode.getGradeCount() : 0;
   }

   public boolean isCompleted() {
      return !this.isNotCompleted();
   }
}
