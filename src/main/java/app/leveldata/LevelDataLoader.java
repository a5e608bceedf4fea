/*
 * Loads level documents through AbstractXmlLoader and also builds LevelData objects in code.
 * parseObjects acts only at the document start: it steps to the root element, requires its version
 * attribute to equal expectedVersion, and reads LOAD_HEADER_ONLY from the request's AppConfig
 * extra. It then has newLevel create and attach the level before parseLevel and finishLoad.
 * setContext must be called before either factory, since both pass the stored context to the
 * level.
 */
package app.leveldata;

import app.loader.AbstractXmlLoader;
import app.resource.ResourceBank;
import app.config.AppConfig;
import data.Entity;
import app.collection.EntityList;
import markup.AttributeArray;
import game.LevelGrid;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelDataLoader extends AbstractXmlLoader {
  private Entity store;
  private LevelGrid context;
  private String expectedVersion = "1.0";
  private String rootTag = "level";

  /**
   * Level documents are resource type 18 of bank; their root tag and version are those that
   * LevelData writes.
   */
  protected LevelDataLoader(ResourceBank bank) {
    super(bank, 18, null);
  }

  @Override
  protected void parseObjects(XmlPullParser parser, EntityList targetList)
      throws IOException, XmlPullParserException {
    // Event type 0 is XmlPullParser.START_DOCUMENT; at any other position nothing is added.
    if (parser.getEventType() == 0) {
      parser.next();
      parser.getEventType();
      if (parser.getName().equals(rootTag)) {
        String versionString = AttributeArray.getAttribute(parser, "version");
        AppConfig appConfig = (AppConfig) peekRequest().getExtra();
        // With no AppConfig extra, the whole level is read.
        boolean headerOnly = appConfig != null ? appConfig.getBoolean("LOAD_HEADER_ONLY")
            : false;
        // If the version does not match, nothing is added to targetList.
        if (versionString.equals(expectedVersion)) {
          LevelData levelData = newLevel(headerOnly);
          levelData.parseLevel(parser, rootTag);
          levelData.finishLoad();
          targetList.add(levelData);
        }
      }
    }
  }

  /**
   * Subclasses build a level from ready-made lists and settings; createLevel then attaches the
   * context.
   */
  protected abstract LevelData instantiateLevel(EntityList shapeData,
      EntityList extraData, AppConfig settings);

  /**
   * A document holds one level, and the level itself is the resource.
   */
  @Override
  protected Object extractResult(EntityList items) {
    return items.get(0);
  }

  @Override
  protected void writeObjects(XmlSerializer serializer, int index, Object obj)
      throws IOException {
    ((LevelData) obj).write(serializer);
  }

  /**
   * Subclasses return an unattached level; newLevel sets its context and header mode.
   */
  protected abstract LevelData instantiateEmptyLevel(boolean headerOnly);

  public final LevelData createLevel(EntityList shapeData, EntityList extraData,
      AppConfig settings) {
    LevelData levelInstance = instantiateLevel(shapeData, extraData, settings);
    // Code-built levels are never header-only, so finishLoad sets their types from
    // createDefaultTypes.
    levelInstance.setContext(context, false);
    levelInstance.finishLoad();
    return levelInstance;
  }

  public final LevelData newLevel(boolean headerOnly) {
    LevelData levelInstance = instantiateEmptyLevel(headerOnly);
    levelInstance.setContext(context, headerOnly);
    return levelInstance;
  }

  /**
   * Also sets the store to the context's entity.
   */
  public void setContext(LevelGrid context) {
    this.context = context;
    setStore(context.getEntity());
  }

  public void setStore(Entity store) {
    this.store = store;
  }
}
