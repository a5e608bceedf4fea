/*
 * Builds the whole document in its constructor by setting the grid context, a copy of the replaced
 * level's settings, and the entity list as extra data on the LevelData base, ready for writing.
 */
package app.leveldata;

import app.collection.EntityList;
import app.config.AppConfig;
import app.draw.DrawList;
import game.LevelGrid;

/**
 * A level document written from an edited scene: the settings of the level it replaces, as the
 * root element's attributes, and the scene's entities (scene.SceneEntity) as its "sentity"
 * children. The level grid's type 18 loader writes it like any other level.
 */
public class SceneLevelData extends LevelData {

  public SceneLevelData(LevelGrid context, AppConfig settings, EntityList entities) {
    setContext(context, false);
    // With null settings, the base class's own settings are kept unchanged.
    if (settings != null) {
      getSettings().copyFrom(settings);
    }
    // Settings read from a document hold its version, which write() puts on the root itself.
    putSetting("version", null);
    setExtraData(entities);
  }

  /** The types are those the settings name. */
  @Override
  protected DrawList createDefaultTypes() {
    return getTypes();
  }
}
