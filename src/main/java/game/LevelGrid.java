/*
 * Abstract screen that finds level data by grid position and keeps a per-mode grid of item groups.
 * Positions convert to and from one mode index through LevelGroup's shared mapper, and level names
 * are built from the position. findLevel tries the formatted name first and then the plain path.
 * ensureInit runs onPrepare, onReady and initGrid once, while modeGrid is null. initGrid fills
 * each row through createTileRow, collectModes and createTile, and fillTileRange stores level data
 * in the bank under formatted names before asking the bank to load them.
 */
package game;

import app.game.GameContext;
import app.graphics.Unit;
import app.leveldata.LevelData;
import app.leveldata.LevelDataLoader;
import app.resource.ResourceBank;
import app.resource.ResourceLoader;
import app.util.CopyUtil;
import app.util.DestroyUtil;
import app.config.AppConfig;
import app.draw.DrawList;
import app.prefs.PreferenceKeys;
import app.collection.EntityList;

public abstract class LevelGrid extends GameScreen
{
	/**
	 * Header-only load option, passed only when findLevelRecord is called with runInit true.
	 */
	private final AppConfig loadOptions ;
	/**
	 * Turns zero-based group and cell numbers into one-based numbers in names.
	 */
	private int levelOffset = 1;
	private ItemGroup[][] modeGrid;

	public LevelGrid(GameContext context,Unit unit)
	{
		super(context,unit) ;
		loadOptions = new AppConfig(1) ;
		loadOptions.put("LOAD_HEADER_ONLY",true) ;
		LevelDataLoader info = this.getLevelInfo() ;
		if(info != null) info.setContext(this) ;
	}

	/**
	 * Trace: storeNum 0, groupNum 1, cellNum 4 gives cellID 5 and "Level_2_05", or
	 * "Level/Level_2_05" when contNum is false; storeNum 3 gives "Level_GM3_2_05". cellID must be
	 * 0 to 99 for both characters to be digits.
	 */
	private String buildLevelName(int storeNum, int groupNum, int cellNum, boolean contNum)
	{
		String s ;
		String val0,val1 ;
		int cellID ;

		cellID = cellNum + this.levelOffset ;
		// two-digit cell number
		val0 = Character.toString((char)((cellID / 10) + 48)) ;
		val1 = Character.toString((char)((cellID % 10) + 48)) ;
		s = (storeNum > 0) ? "Level_"+GameManager.gameModeTag(storeNum)+"_" : "Level_" ;
		s += Integer.toString(groupNum + this.levelOffset) + "_"+val0+val1 ;
		return contNum ? PreferenceKeys.format("dpsf",s,null) : "Level"+"/"+ s ;
	}

	/**
	 * A miss on the formatted name falls back to the plain "Level/" path.
	 */
	private final LevelData findLevel(int index, boolean flag)
	{
		String s ;
		LevelData level ;

		s = this.getLevelPath(index, true) ;
		level = this.findLevelRecord(s, flag) ;
		if(level == null)
		{
			s = this.getLevelPath(index, false) ;
			level = this.findLevelRecord(s, flag) ;
		}
		return level ;
	}

	/**
	 * Registers the name as a category 18 resource and places the data in that slot.
	 */
	public void storeLevel(String levelName, LevelData ld)
	{
		int ri ;
		ResourceBank bank ;

		bank = this.getEventBus() ;
		ri = bank.loadResource(levelName, 18, 2) ;
		bank.setSlotValue(ri, ld, 10) ;
	}

	/**
	 * A rebuild destroys the old rows but keeps the array length; the first build takes its length
	 * from the pool's NUM_GAME_MODES.
	 */
	protected void initGrid()
	{
		if(this.modeGrid != null)
		{
			for(int i = 0;i < this.modeGrid.length ;i++) DestroyUtil.destroyAll(this.modeGrid[i], true) ;
		}
		else this.modeGrid = new ItemGroup[this.getPool().getInt("NUM_GAME_MODES")][] ;
		for(int i = 0 ;i < this.modeGrid.length ;i++)
		{
			this.modeGrid[i] = this.createTileRow(i) ;
		}
	}

	@Override
	public void onBankChanged(ResourceBank bank)
	{
		super.onBankChanged(bank) ;
	}

	@Override
	public void handleEvent(ResourceBank bank, DrawList drawList)
	{
		super.handleEvent(bank,drawList) ;
	}

	@Override
	protected final GameStructLevel getCurrentState()
	{
		GameStructLevel invState ;

		invState = super.getCurrentState() ;
		// Falls back to the current cell of the owning LevelGroup when the base screen has no
		// state.
		if(invState == null)
		{
			LevelGroup g ;

			g = (LevelGroup)this.getGameOwner() ;
			if(g != null) invState = g.getCurrentCell() ;
		}
		return invState ;
	}

	public GameStructLevel createMode(int mode)
	{
		return null ;
	}

	public LevelData createLevelData(EntityList props, EntityList furn, AppConfig params)
	{
		LevelData levelData ;
		LevelDataLoader levelInfo ;

		levelData = null ;
		levelInfo = this.getLevelInfo() ;
		// With no level loader available, the result is null.
		if(levelInfo != null) levelData = levelInfo.createLevel(props, furn, params) ;
		return levelData ;
	}

	public final LevelData createDefaultLevelData()
	{
		return this.createLevelData(null, null, null) ;
	}


	protected ItemGroup createTile(int gamemode, int levelIndex, GameStructLevel[] cells) {return null;}

	protected final ItemGroup[] createTileRow(int storeNum)
	{
		int levelCount ;
		ItemGroup[] groupList ;

		levelCount = this.getRowCount(storeNum) ;
		groupList = new ItemGroup[levelCount] ;
		for(int j = 0;j < levelCount;j++)
		{
			GameStructLevel[] cells = this.collectModes(storeNum, j) ;
			groupList[j] = this.createTile(storeNum, j, cells) ;
		}
		return groupList ;
	}

	/**
	 * Each cell's mode index comes from the mapper and is loaded with runInit true, so only
	 * headers are read. With the default createMode returning null, the data is looked up but
	 * applied to nothing.
	 */
	protected GameStructLevel[] collectModes(int gamemode, int levelIndex)
	{
		int cellCount ;
		GridDistance mapper ;
		GameStructLevel[] cells ;

		cellCount = this.countModes(gamemode, levelIndex) ;
		cells = new GameStructLevel[cellCount] ;
		mapper = LevelGroup.getMapper() ;
		for(int k = 0;k < cellCount;k++)
		{
			int mode ;
			GameStructLevel cellState ;

			mode = mapper.indexOf(gamemode, levelIndex, k) ;
			cellState = this.createMode(mode) ;
			this.applyLevel(mode, cellState, true) ;
			cells[k] = cellState ;
		}
		return cells ;
	}

	protected final ResourceLoader getLevelRecord()
	{
		int si ;
		ResourceBank bank ;

		si = 18 ;
		bank = this.getEventBus() ;
		return bank.getLoaderOrLog(si, true) ;
	}

	protected final LevelDataLoader getLevelInfo()
	{
		ResourceLoader recInfo ;

		recInfo = this.getLevelRecord() ;
		// null when the category 18 loader is not a LevelDataLoader.
		return recInfo instanceof LevelDataLoader ? (LevelDataLoader)recInfo : null ;
	}

	public final String getLevelPath(int mode, boolean fmtName)
	{
		int z,y,x ;
		GridDistance mapper ;

		mapper = LevelGroup.getMapper() ;
		z = mapper.zOf(mode) ;
		y = mapper.yOf(mode) ;
		x = mapper.xOf(mode) ;
		// The mapper's z, y and x become the store, group and cell numbers of the name.
		return buildLevelName(z, y, x, fmtName) ;
	}

	public final int countModes(int gamemode, int levelIndex)
	{
		return this.getSlotCount(gamemode, levelIndex, false) ;
	}

	public int getSlotCount(int gamemode, int levelIndex, boolean isEnd) {return 1;}

	protected int getRowCount(int gamemode) {return 1;}

	public final LevelData applyLevel(int mode, GameStructLevel cellState, boolean runInit)
	{
		LevelData level ;

		level = this.findLevel(mode, runInit) ;
		// A non-null cellState must be a ShapedLevel, or the cast fails.
		if(level != null && cellState != null) ((ShapedLevel)cellState).loadRenderState(level,this) ;
		return level ;
	}

	protected final LevelData findLevelRecord(String levelName, boolean runInit)
	{
		Object res ;
		AppConfig loadOptions ;
		ResourceBank bank ;

		bank = this.getEventBus();
		loadOptions = runInit ? this.loadOptions : null ;
		res = bank.getResourceWith(levelName, 18, loadOptions);
		return (LevelData)res ;
	}

	/**
	 * Needs the grid built first, since the row is rebuilt straight after the bank is filled.
	 */
	public void setTile(int gamemode, int levelIndex, int cellStart, int countIt)
	{
		this.fillTileRange(gamemode, levelIndex, cellStart, countIt) ;
		this.modeGrid[gamemode][levelIndex].rebuildRange(cellStart, countIt) ;
	}

	/**
	 * The two bounds may come in either order. For example, cellStart 5 and cellEnd 2 give start
	 * 2, end 5 and four names, and loadRange then gets 3 and 0.
	 */
	protected void fillTileRange(int gamemode, int levelIndex, int cellStart, int cellEnd)
	{
		int start,end,count ;
		GridDistance g ;
		LevelData level ;
		ResourceBank bank ;
		String[] nameList ;

		g = LevelGroup.getMapper();
		start = Math.min(cellStart, cellEnd) ;
		end = Math.max(cellStart, cellEnd) ;
		count = (end - start)+ 1 ;
		nameList = new String[count] ;
		for(int k = start;k <= end ;k++)
		{
			int mode ;
			String levelName ;

			mode = g.indexOf(gamemode,levelIndex,k) ;
			level = this.findLevel(mode,false) ;
			// A missing level is replaced with default data, so every name in the range gets a
			// stored value.
			if(level == null) level = this.createDefaultLevelData() ;
			levelName = buildLevelName(gamemode, levelIndex, k, true) ;
			this.storeLevel(levelName,level) ;
			nameList[k - start] = levelName ;
		}
		bank = this.getEventBus() ;
		bank.loadRange(nameList, 18, cellStart - start, cellEnd - start) ;
	}

	public final ItemGroup[] cloneRow(int levelIndex)
	{
		ItemGroup[] group ;

		group = this.modeGrid[levelIndex + 0] ;
		// The row is picked by game mode index, and its entries are copied into a new array of the
		// same length.
		return (ItemGroup[])CopyUtil.copyAll(group, new ItemGroup[group.length]) ;
	}

	public void ensureInit()
	{
		if(this.modeGrid == null)
		{
			this.onPrepare() ;
			this.onReady() ;
			this.initGrid() ;
		}
	}
}
