/*
 * Abstract base for a game mode node that holds a difficulty setting, owns at most one current
 * level, and saves itself both to a named local save file and to a shared cloud slot in the
 * resource bank. enterMode creates the level through the parent container's factory; exitGame and
 * releaseLevel tear it down and clear bLoaded, which only startAndMark sets. Saving is gated by
 * two pending flags: trySave writes the file only while isPendingFileSave is set, and updates the
 * slot only while isPendingSave is set and loadSave has obtained a slot id. tick polls that slot
 * through checkRemoteVersion, which counts remote changes in onRemoteUpdate and then marks a file
 * save pending. buildCandidates collects level screens from hit-tested render points, level
 * tutorials and subclass extras into one list.
 */
package game;

import analytics.SessionTracker;
import app.game.GameContext;
import app.log.Diagnostics;
import app.resource.PreferenceStore;
import app.resource.RefProvider;
import app.resource.ResourceBank;
import app.resource.ResourceRef;
import app.scene3.Stage;
import app.scene5.CloudIds;
import app.scene5.SceneNode;
import app.ui.node.Node;
import app.ui.node.NodeContainer;
import app.util.Equatable;
import app.util.ObjectFactory;
import persist.Persistable;
import persist.PersistIO;
import app.settings.SettingsListener;
import app.config.AppConfig;
import app.draw.DrawList;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import app.prefs.PreferenceKeys;
import app.collection.EntityList;
import search.Finder;
import store.Store;
import store.StoreOps;
import app.action.BaseAction;

public abstract class GameManager extends Node implements
	SettingsListener,
	Persistable,
	Equatable,
	RefProvider,
	LevelManager
{
	/**
	 * Shared distance function that IntValue.compareTo reads with no null check, so
	 * setGlobalContext must run before any IntValue comparison.
	 */
	static DistanceFunction globalContext ;

	private final Store resources ;
	private final SceneNode items ;
	private final AppConfig config ;
	private RuleBase linkedUnit ;
	private final ScoreModifier[] itemGroup ;
	private final NamedValue[] settings ;
	private LevelScreen currentLevel ;
	private int version ;
	private int levelIndex = 0 ;
	private int difficulty = 0 ;
	// -1 while no cloud slot is registered
	private int cacheID = -1 ;
	/**
	 * Slot version last seen by checkRemoteVersion; -1 until a change has been observed.
	 */
	private int lastVersion = -1 ;
	private boolean bLoaded ;
	private SessionTracker owner ;
	private boolean isPendingFileSave ;
	private boolean isPendingSave ;
	private int linkedIndex = 0 ;
	private static final String noSaveKey = null;

	public abstract ProgressTracker createTracker(GameContext context) ;

	public GameManager(Stage stage,AppConfig config,SceneNode items, ScoreModifier[] itemGroup, NamedValue[] s, Store resources)
	{
		super(stage,2000,0) ;
		this.config = config ;
		this.items = items ;
		this.itemGroup = itemGroup ;
		this.settings = s ;
		// Bit 16 records that achievement posting was enabled at construction; hasExtraFeature
		// also requires a positive check at call time and a connected tracker.
		if(items.isAchievementPostingEnabled() > 0) this.setFlag(16) ;
		this.resources = resources ;
	}

	/**
	 * The copy keeps the shared collections, difficulty, level index, owner, linked unit and
	 * pending flags. It starts with no level, version 0, no slot id and cursor index 0.
	 */
	public GameManager(GameManager mode)
	{
		super(mode) ;
		this.config = mode.config ;
		this.items = mode.items ;
		this.itemGroup = mode.itemGroup ;
		this.settings = mode.settings ;
		this.resources = mode.resources ;
		this.levelIndex = mode.levelIndex ;
		this.difficulty = mode.difficulty ;
		this.owner = mode.owner ;
		this.linkedUnit = mode.linkedUnit ;
		this.currentLevel = null ;
		this.bLoaded = false ;
		this.isPendingFileSave = mode.isPendingFileSave ;
		this.isPendingSave = mode.isPendingSave ;
	}

	/**
	 * Builds a tracker for the level state and asks the state for render points. Each point is
	 * hit-tested against the owner screen, and a screen is added only if it is not already listed,
	 * matches no completed name and is usable under config and flags. A null or empty point list
	 * adds nothing.
	 */
	private final void addCompletedItems(EntityList chunks, GameStructLevel state, AppConfig config, int flags,
		String[] completed)
	{
		int count ;
		DrawList items ;
		ProgressTracker tracker ;
		ObjectFactory context ;

		context = this.getContext() ;
		tracker = this.createState(context.getContext(),state) ;
		items = state.buildRenderTarget(context.getListeners(),tracker) ;
		if(items != null)
		{
			count = items.size() ;
			if(count > 0)
			{
				ChoiceRule chunk ;
				GameScreen cell ;

				cell = this.getOwnerLevel() ;
				for(int i1 = 0 ;i1 < count ;i1++)
				{
					chunk = cell.findHitScreen(items.getX(i1),items.getY(i1)) ;
					if(chunk != null && !chunks.contains(chunk) &&
						!chunk.matchesAny(completed) &&
						chunk.canUse(config, flags)) chunks.add(chunk) ;
				}
			}
		}
	}

	/**
	 * For example, subMode 3 gives "GM3".
	 */
	public static final String gameModeTag(int subMode)
	{
		return "GM" + subMode ;
	}

	/**
	 * Trace: plyID "0", stageID 2, nLevel 1 gives "saved_game_0_GM2_1" before
	 * PreferenceKeys.format is applied. A null plyID, stageID -1 or 0, and nLevel -1 each leave
	 * their part out.
	 */
	private static String savedGameName(String plyID, int stageID, int nLevel)
	{
		String filename ;

		filename = "saved_game" ;
		if(plyID != null) filename += "_" + plyID ;
		if(stageID != -1 && stageID != 0) filename += ("_"+gameModeTag(stageID)) ;
		if(nLevel != -1) filename += ("_"+nLevel) ;
		filename = PreferenceKeys.format("dpsf",filename,null) ;
		return filename ;
	}


	public static DistanceFunction getGlobalContext() {return globalContext;}
	public static void setGlobalContext(DistanceFunction context)
	{
		globalContext = context ;
	}

	/**
	 * Bit 1 of flags puts the new level in mode (3,2). The owner is attached as logger only when
	 * the level has no rule and lacks flag (3,16).
	 */
	public void enterMode(int flags)
	{
		LevelScreen level ;

		level = this.createLevel(flags) ;
		this.currentLevel = level ;
		this.bLoaded = false ;
		if((flags & 1) != 0) level.setMode(3,2) ;
		if(this.owner != null && !this.currentLevel.hasRule() && !this.currentLevel.hasFlag(3,16)) this.currentLevel.setLogger(this.owner) ;
	}

	@Override
	public void readFields(DataInput reader, int version)
	throws IOException
	{
		int skillRatio ;

		// Only version 0 is understood; other versions read nothing and leave the fields
		// unchanged.
		switch(version)
		{
			case 0:
			skillRatio = reader.readInt() ;
			// With the default maximum of 0, only 0 is accepted. Any other value is reported
			// through Diagnostics and the current difficulty is kept.
			if(skillRatio >= 0 && skillRatio <= this.getMaxDifficulty()) this.difficulty = skillRatio ;
			else Diagnostics.failState("GameManager", "readData",
				"Invalid difficulty: " + skillRatio) ;
			break ;
		}
	}

	final byte[] readSaveBytes()
	{
		return PreferenceStore.readBytes(this,0,noSaveKey);
	}

	public final ProgressTracker createState(GameContext context, GameStructLevel levelState)
	{
		int slots ;
		ProgressTracker tracker ;

		// A skipped level gets 0 slots; otherwise the difficulty is used, so difficulty 2 gives a
		// tracker capacity of 2.
		slots = levelState.isMarkedSkipped() ? 0 : this.getDifficultyValue() ;
		tracker = this.createStateFor(context,levelState,slots) ;
		tracker.setFlags(context.isReady(), context.isDebug()) ;
		return tracker ;
	}

	/**
	 * Default tracker: capacity reach, offset equal to the level flags (0 or 1), and count -1.
	 */
	protected ProgressTracker createStateFor(GameContext context, GameStructLevel levelState, int reach)
	{
		int flags ;

		flags = this.computeLevelFlags(context);
		return new ProgressTracker(reach, flags, -1) ;
	}

	public abstract ReusableBase createDefaultMode() ;

	public abstract ReusableBase createModeAt(int index) ;

	/**
	 * Expects a current level. A level with no state is first moved to state 5, and it is finished
	 * before it is destroyed.
	 */
	public void exitGame()
	{
		if(!this.currentLevel.hasState()) this.currentLevel.trySetState(5) ;
		this.currentLevel.ensureFinished() ;
		this.currentLevel.destroy() ;
		this.currentLevel = null ;
		this.bLoaded = false ;
	}

	/**
	 * Starts the current level, if any, over again.
	 */
	public void reset()
	{
		if(this.currentLevel != null) this.currentLevel.restart() ;
	}

	/**
	 * Drops the current level without finishing it, so a new one can be entered.
	 */
	public void releaseLevel()
	{
		if(this.currentLevel != null) this.currentLevel.destroy() ;
		this.currentLevel = null ;
		this.bLoaded = false ;
	}

	protected NamedValue findSetting(String name)
	{
		return (NamedValue)Finder.find(this.settings, name, 0) ;
	}

	public final ScoreModifierListener[] getChunks()
	{
		return this.items.getPainters() ;
	}

	public final ScoreModifier[] getUnits() {return this.itemGroup;}

	public final int getDifficultyValue() {return this.difficulty;}
	public int getMaxDifficulty() {return 0;}

	/**
	 * Casts the parent, so this fails with ClassCastException if the parent is not a GameScreen.
	 */
	protected final GameScreen getOwnerLevel() {return (GameScreen)this.getContext();}

	/**
	 * The factory this manager was made by, given to the constructor as its stage.
	 */
	public NodeContainer getContext() {return this.getParent();}

	public final int getLevelIndex() {return this.levelIndex;}

	@Override
	public void writeTo(DataOutput writer)
	throws IOException
	{
		PersistIO.write(this, writer) ;
	}

	public final LevelScreen getCurrentLevel() {return currentLevel;}
	@Override
	public void writeFields(DataOutput writer)
	throws IOException
	{
		PersistIO.writeVersion(writer,0) ;
		writer.writeInt(this.difficulty);
	}

	public DrawList getCurrentLocation()
	{
		DrawList loc ;
		LevelScreen level ;

		level = this.currentLevel ;
		// With no level there is no location, so callers must handle null.
		if(level == null) return null ;
		loc = level.getCurrentNode().buildRenderTarget(this.getContext().getListeners(), this.currentLevel.getConfig()) ;
		return loc ;
	}

	protected final NamedValueListener[] getBlocks()
	{
		return this.items.getLabels() ;
	}

	public final NoopHandler getNoop() {return null;}

	public final int getVersion() {return this.version;}

	/**
	 * Returns 1 when the context is ready and its action lacks bit 1, or when it is not ready but
	 * loading; otherwise 0.
	 */
	protected final int computeLevelFlags(GameContext context)
	{
		int retVal ;
		BaseAction access ;

		retVal = 0 ;
		access = context.getAction() ;
		if(!(context.isReady() ? !access.has(1) : context.isLoading())) return retVal ;
		retVal |= 1 ;
		return retVal ;
	}

	public int getExtraSlots()
	{
		int remaining ;

		remaining = 0 ;
		return remaining ;
	}

	/**
	 * Flag bits: 0x10 loads the config and completed tutorial names, 2 adds hit-tested screens, 4
	 * adds tutorial screens, and 0x10 also adds subclass extras. Returns null rather than an empty
	 * list.
	 */
	public final EntityList buildCandidates(GameStructLevel levelData, int flags)
	{
		String[] completed ;
		EntityList chunks ;
		AppConfig config ;

		chunks = null ;
		config = null ;
		if((flags & 0x10) != 0)
		{
			String levelID ;

			config = this.getConfig() ;
			levelID = GameStatsReporter.levelKey("LEVEL", "INTID") ;
			// Bit 1 marks the level whose id matches the stored LEVEL INTID entry. For example,
			// flags 0x14 for a matching level become 0x15 before the add steps run.
			if(config.getInt(levelID, -1) == levelData.getLevelId()) flags |= 1 ;
			completed = config.getList("TutorialsCompleted",',') ;
		}
		else completed = null ;
		chunks = new EntityList(16,32) ;
		if((flags & 2) != 0)
			this.addCompletedItems(chunks,levelData,config,flags,completed) ;
		if((flags & 4) != 0)
			this.addTutorialEntries(chunks,levelData,config,flags,completed) ;
		if((flags & 0x10) != 0)
			this.addExtraEntries(chunks,levelData,config,flags,completed) ;
		if(chunks.size() == 0) chunks = null ; else chunks.compact() ;
		return chunks ;
	}

	protected void addExtraEntries(EntityList chunks, GameStructLevel levelData, AppConfig config, int flags, String[] completed) {}

	/**
	 * When config is null (bit 0x10 clear), each tutorial screen found is added without duplicate,
	 * completed or usability checks.
	 */
	protected void addTutorialEntries(EntityList chunks, GameStructLevel levelData, AppConfig config, int flags,
		String[] completed)
	{
		RuleBase chunk ;
		GameScreen levelCell ;
		String[] tutorials ;

		tutorials = levelData.getTutorials() ;
		if(tutorials != null)
		{
			levelCell = this.getOwnerLevel() ;
			for(int i = 0;i < tutorials.length;i++)
			{
				chunk = levelCell.findScreen(tutorials[i]) ;
				if(chunk != null && (config == null ||
					(!chunks.contains(chunk) && !chunk.matchesAny(completed) && chunk.canUse(config,flags))))
					chunks.add(chunk) ;
			}
		}
	}

	public final AppConfig getConfig()
	{
		return config ;
	}
	protected boolean hasExtraFeature()
	{
		// All three conditions are rechecked on each call, so losing the tracker connection turns
		// the feature off.
		return this.items.isAchievementPostingEnabled() > 0 && this.hasFlag(16) &&
			items.getTracker(0).isConnected() ;
	}

	protected final boolean hasCheck(String bd)
	{
		return StoreOps.contains(this.resources,bd) ;
	}

	public final boolean isPending()
	{
		return this.isPendingFileSave || this.isPendingSave ;
	}

	/**
	 * Loads by player, level index and difficulty. plyID must not be null if that first load
	 * fails, because the fallback compares it.
	 */
	public final boolean loadSave(String plyID)
	{
		boolean res ;
		ResourceBank bank ;

		bank = this.getContext().getEventBus() ;
		res = PreferenceStore.load(this, bank,savedGameName(plyID, this.levelIndex, this.difficulty), 11,0, noSaveKey);
		// fall back to the unnamed save for the default player
		if(!res && plyID.equals("0"))
			res = PreferenceStore.load(this, bank, savedGameName(null, this.levelIndex, -1), 11,0, noSaveKey);
		// A cloud slot id is requested only while the extra feature is available; otherwise
		// cacheID is left as it was.
		if(this.hasExtraFeature()) this.cacheID = bank.loadResource(CloudIds.buildCloudId(plyID),19, 129);
		return res ;
	}

	/**
	 * Bumps the version that other holders of this slot compare against in checkRemoteVersion.
	 */
	public void onRemoteUpdate(GameManager mode)
	{
		this.version++ ;
	}

	protected LevelScreen createLevel(int flags)
	{
		return (LevelScreen)this.getContext().createObjectOfType(2001, this) ;
	}

	public final void startAndMark()
	{
		this.onStart() ;
		this.bLoaded = true ;
	}

	protected abstract void onStart() ;

	public final boolean trySave(String plyID)
	{
		boolean res1,res2 ;
		ResourceBank bank ;
		GameManager mode ;

		bank = this.getContext().getEventBus() ;
		// The save file is written only while a save is pending.
		res1 = this.isPendingFileSave ? PreferenceStore.save(this, bank, savedGameName(plyID, this.levelIndex, this.difficulty), 11,0, noSaveKey) : false;
		res2 = false ;
		if(this.isPendingSave && this.cacheID != -1)
		{
			mode = (GameManager)bank.getSlotValue(this.cacheID) ;
			// An empty slot receives a copy of this manager; an occupied one gets this manager
			// registered as its loader instead.
			if(mode == null) bank.setSlotValue(this.cacheID, this.copy(), 2) ;
			else
			{
				bank.setSlotLoader(this.cacheID,this,2) ;
				if(this.lastVersion >= 0) this.lastVersion = mode.getVersion() ;
			}
			res2 = true ;
		}
		// A success on either path clears both pending flags.
		if(res1 || res2) this.setPending(false) ;
		return res1 || res2;
	}

	public void setOwner(SessionTracker stats) {this.owner = stats;}

	final boolean writeSaveBytes(byte[] data)
	{
		return PreferenceStore.writeBytes(this, 0, noSaveKey, data);
	}

	/**
	 * Sets both pending flags to the same value.
	 */
	protected final void setPending(boolean pendFlag)
	{
		this.setFlags(pendFlag, pendFlag) ;
	}

	protected void setFlags(boolean pendFlag, boolean hintFlag)
	{
		this.isPendingFileSave = pendFlag ;
		this.isPendingSave = hintFlag ;
	}

	public final void setCursor(RuleBase chunk, int resPos)
	{
		this.linkedUnit = chunk ;
		this.linkedIndex = resPos ;
	}

	public void tick()
	{
		this.checkRemoteVersion() ;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy() ;
		// A level still open when the node is destroyed goes through exitGame, so it is finished
		// and destroyed too.
		if(this.currentLevel != null) this.exitGame() ;
	}

	/**
	 * Does nothing when there is no slot, the slot is empty or the version is unchanged. Otherwise
	 * it reports the update, records the version and marks only a file save pending. Any
	 * exception, including a cast failure on an unexpected slot value, is swallowed.
	 */
	protected void checkRemoteVersion()
	{
		int version ;
		GameManager mode ;
		ResourceBank bank ;

		if(this.cacheID == -1) return ;
		try
		{
			Object res ;

			bank = this.getContext().getEventBus() ;
			res = bank.getSlotValue(this.cacheID) ;
			if(res == null) return ;
			mode = (GameManager)res ;
			version = mode.getVersion() ;
			if(this.lastVersion == version) return ;
			this.onRemoteUpdate(mode) ;
			this.lastVersion = version ;
			this.setFlags(true,false) ;
		}
		catch(Exception e)
		{
			// failures are ignored
		}
	}

	@Override
	public ResourceRef getRef()
	{
		return null ;
	}

	@Override
	protected void onStatusChanged(int dir)
	{
		super.onStatusChanged(dir) ;
	}

	@Override
	public boolean isEqualTo(Equatable o)
	{
		// Any GameManager counts as equal, and the check bumps this manager's version as a side
		// effect.
		if(o instanceof GameManager)
		{
			this.onRemoteUpdate((GameManager)o) ;
			return true ;
		}
		return false ;
	}

	@Override
	public void readFrom(DataInput reader)
	throws IOException
	{
		PersistIO.read(this, reader) ;
	}
}
