/*
 * Plugs a level type into the generic LevelDataLoader: the base loader calls instantiateLevel with
 * parsed settings and shapes, or instantiateEmptyLevel, and both answer with a LevelFile.
 * LevelFile copies any settings it is given, clears their version entry and stores the shape data,
 * so the loader only has to choose the arguments.
 */
package app.game.combat;

import app.collection.EntityList;
import app.config.AppConfig;
import app.draw.DrawList;
import app.leveldata.LevelData;
import app.leveldata.LevelDataLoader;
import app.resource.ResourceBank;

/**
 * Reads this game's level definitions, the resource type 18 documents "Level/Level_1_&lt;cc&gt;"
 * (assets Level/Level_1_01.xml to Level_1_40.xml): a root element "level" with version "1.0"
 * whose attributes are the level's settings, scoreGrades among them. Everything else a level is
 * made of comes from the UnitTypes tables and the level's landmap.
 */
public class LevelFileLoader extends LevelDataLoader {

    public LevelFileLoader(ResourceBank bank) {
        super(bank);
    }

    @Override
    protected LevelData instantiateLevel(EntityList shapeData, EntityList extraData, AppConfig settings) {
        // extraData is not used; only the settings and the shapes reach the level.
        return new LevelFile(settings, shapeData);
    }

    @Override
    protected LevelData instantiateEmptyLevel(boolean headerOnly) {
        // Both arguments are null whatever headerOnly says, so no settings are copied and the
        // shape data is set to null.
        return new LevelFile(null, null);
    }

    /**
     * One level's definition. It adds no resource keys of its own: a Unit lists those its level
     * needs when it draws. A level built in code takes the settings and shapes given; entities
     * are only ever read from a document.
     */
    static class LevelFile extends LevelData {

        LevelFile(AppConfig settings, EntityList shapeData) {
            // A null settings object skips both the copy and the version reset.
            if (settings != null) {
                getSettings().copyFrom(settings);
                // Settings read from a document hold its version, which write() puts on the root.
                putSetting("version", null);
            }
            setShapeData(shapeData);
        }

        @Override
        protected DrawList createDefaultTypes() {
            // No default type list is made; callers receive null.
            return null;
        }
    }
}
