/*
 * Represents one unit level resolved from a key, with its type, upgrade, frame and layout taken
 * from parallel UnitTypes tables by one type index. Tile flags and the path node and edge lists
 * come lazily from the type's sprite, and any getter that needs them triggers the load. Drawing,
 * description text and terrain spawning all read this data.
 */
package app.game.combat;

import gui.element.Texture;
import app.text2.Strings;
import app.draw.DrawList;
import app.draw.ListenerList;
import app.collection.EntityList;
import tags.Tags;
import app.res.StringTable;
import game.LevelGroup;
import game.LightUtils;
import game.ProgressTracker;
import game.ShapedLevel;

public class Unit extends ShapedLevel
{
	private static final int[] gradeThresholds = {0};
	protected final UnitType info;

	public final Upgrade model;
	private final Frame frame;

	private final Layout behavior;
	private EntityList pathNodes;

	private EntityList pathEdges;

	private int[] tileFlags;

	public Unit(int levelKey)
	{
		super(levelKey, LightUtils.makeLabel(levelKey));
		setGradeThresholds(gradeThresholds);
		// The same index selects an entry in each of the four UnitTypes tables, so every table
		// must be at least this long.
		int type = getTypeIndex();
		info = UnitTypes.unitTypes[type];
		model = UnitTypes.upgrades[type];
		frame = UnitTypes.frames[type];
		behavior = UnitTypes.layouts[type];
	}

	/**
	 * Copies share the flags and path lists by reference, and a copy of an unloaded unit loads its
	 * own on demand.
	 */
	public Unit(Unit from)
	{
		super(from);
		info = from.info;
		model = from.model;
		frame = from.frame;
		behavior = from.behavior;
		pathNodes = from.pathNodes;
		pathEdges = from.pathEdges;
		tileFlags = from.tileFlags;
	}

	/**
	 * Each spawn's (category, id) is put only if absent, so a key in both nodes and edges appears
	 * once. Every element must be a Spawn.
	 */
	private void addUniqueEdges(DrawList dl, EntityList edges)
	{
		int edgeCount = edges.size();
		for (int i = 0; i < edgeCount; i++)
		{
			final Spawn tile = (Spawn) edges.get(i);
			if (!dl.contains(tile.category, tile.id))
				dl.put(tile.category, tile.id);
		}
	}

	public static int plusOne(int value)
	{
		return value + 1;
	}

	@Override
	public Object copy()
	{
		return new Unit(this);
	}

	@Override
	protected void drawBase(DrawList dl, ListenerList ds, ProgressTracker pt)
	{
		super.drawBase(dl, ds, pt);
		dl.put(20000, info.kind);
		dl.put(20001, info.group);
		addUniqueEdges(dl, getPathNodes());
		addUniqueEdges(dl, getPathEdges());
		getBehavior().draw(dl);
		// Extra entries are added only for frames with a positive armor bonus or a positive
		// missile count.
		if (frame.armorBonus > 0)
			dl.add(20024);
		if (frame.missiles > 0)
			dl.add(20021);
	}

	@Override
	protected void drawMiddle(DrawList dl, ListenerList ds, ProgressTracker pt)
	{
		super.drawMiddle(dl, ds, pt);
		dl.put(20007, -2);
		dl.put(20005, -2);
	}

	public String describe(StringTable st)
	{
		final int level = getTypeIndex();
		final String name = st.getString(Tags.indexed(1278226480, level));
		final Frame frame = UnitTypes.frames[level];
		// The displayed level is one-based, so type index 0 is shown as 1.
		final String displayLevel = Integer.toString(plusOne(level));
		final StringBuffer sb = new StringBuffer();
		sb.append(Strings.formatOne(st.getString(1769172088), displayLevel));
		sb.append("\n");
		sb.append(name);
		sb.append("\n");
		// Each stat line appears only when its value is positive, so a frame with none of them
		// yields just the level and name lines.
		if (frame.missiles > 0)
		{
			sb.append(Strings.formatOne(st.getString(1835627384),
				Integer.toString(frame.missiles)));
			sb.append("\n");
		}
		if (frame.armor > 0)
		{
			sb.append(Strings.formatOne(st.getString(1651470200),
				Integer.toString(frame.armor)));
			sb.append("\n");
		}
		if (frame.armorBonus > 0)
		{
			sb.append(Strings.formatOne(st.getString(1651469688),
				Integer.toString(frame.armorBonus)));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * The level's name from the string table.
	 */
	public String getTitle(StringTable st)
	{
		return st.getString(Tags.indexed(1278226480, getTypeIndex()));
	}

	public Frame getInfo()
	{
		return frame;
	}

	public float[] computeBounds(Terrain t)
	{
		float[] point;
		// Cases are written as index plus one, so type index 1 matches case 2 and gets the fixed
		// point.
		final int unitType = getTypeIndex() + 1;
		// These unit types use a fixed point instead of the terrain centre.
		switch (unitType)
		{
			case 2:
			case 5:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 29:
			case 32:
			case 18:
			case 19:
			case 21:
			case 22:
				point = new float[]{100.0F, 50.0F, 100.0F};
				break;
			default:
				point = new float[3];
				// Other types use the terrain centre scaled by 25, and a width of 10 gives x =
				// 125; y sits 50 above the terrain height at that spot.
				point[0] = t.width * 25 / 2;
				point[2] = t.height * 25 / 2;
				point[1] = t.heightAtPoint(t.width * 25 / 2, t.height * 25 / 2) + 50.0F;
				break;
		}
		return point;
	}

	public Terrain spawn(BattleLevel level)
	{
		// Takes the terrain node registered under this type's group and loads it with the tile
		// flags, reading them first if they are not yet loaded.
		final Terrain terrain = (Terrain) level.findNode(20001, info.group);
		terrain.load(info, loadTileFlags());
		return terrain;
	}

	public final Layout getBehavior()
	{
		return behavior;
	}

	public final EntityList getPathEdges()
	{
		// The path lists are filled only as a side effect of loading the tile flags.
		if (pathEdges == null)
			loadTileFlags();
		return pathEdges;
	}

	public final int getTypeIndex()
	{
		return LevelGroup.getMapper().xOf(getLevelId());
	}

	public final int[] loadTileFlags()
	{
		// Runs once, turning the sprite's pixels into tile flags and scanning them into node and
		// edge lists; later calls return the cached array.
		if (tileFlags == null)
		{
			final Texture t = LevelScene.getSprite(getTypeIndex());
			tileFlags = t.getPixels();
			final EntityList nodes = new EntityList(50);
			final EntityList edges = new EntityList(20);
			Terrain.spawnObjects(tileFlags, t.getWidth(), t.getHeight(), nodes, edges);
			pathNodes = nodes;
			pathEdges = edges;
		}
		return tileFlags;
	}

	public final EntityList getPathNodes()
	{
		if (pathNodes == null)
			loadTileFlags();
		return pathNodes;
	}

}
