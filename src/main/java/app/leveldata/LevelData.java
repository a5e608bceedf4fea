/*
 * Holds one level as a table of string settings plus two entity lists, and reads and writes it as
 * one XML root element. parseLevel checks that the parser sits on the root start tag and passes it
 * to readElement. parseElement fills the settings from the root's attributes and, unless
 * headerOnly, reads entries into shapeData and "sentity" children into extraData. The typed
 * getters and setters (exit level ids, sub-type, score grades, types) store their values as
 * comma-joined strings in that same table. setContext must run before any name lookup, and
 * finishLoad then rewrites the "types" setting.
 */
package app.leveldata;

import app.draw.DrawList;
import data.Entity;
import data.IntList;
import app.config.AppConfig;
import app.collection.EntityList;
import xml.LevelXmlBase;
import markup.AttributeArray;
import scene.SceneEntity;
import game.LevelGrid;
import app.log.Diagnostics;
import app.text2.Strings;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelData extends LevelXmlBase {
  /** No setting has a default value, so writeAttributes writes every one. */
  private static AppConfig defaultSettings = new AppConfig(1);
  private LevelGrid context;
  private String type;
  /**
   * Passed to every SceneEntity built here; this class never changes it from 0.
   */
  private int priorityLimit = 0;
  /**
   * Handed to AppConfig.copyFrom by copySettingsTo.
   */
  private String[] ignoredKeys;
  private boolean headerOnly;
  /**
   * Static, so every LevelData shares this buffer and calls that fill it must not overlap.
   */
  protected static final IntList scoreBuffer = new IntList(32, 64);
  /**
   * Shared by all instances; readListFrom refills it and returns a copy, so callers never keep the
   * buffer itself.
   */
  protected static final DrawList typeBuffer = new DrawList(32, 64);;
  private AppConfig settings = new AppConfig(8);
  /**
   * Both lists stay null when there is nothing to write; write emits a list only when it is
   * non-null.
   */
  private EntityList shapeData;
  private EntityList extraData;

  /**
   * Set by the loader that makes the level: the world whose names it uses, and whether only the
   * root element's attributes are read.
   */
  final void setContext(LevelGrid context, boolean headerOnly) {
    this.context = context;
    this.headerOnly = headerOnly;
  }

  /**
   * Throws NullPointerException if setContext has not run yet.
   */
  protected final Entity getGameContext() {
    return context.getEntity();
  }

  /**
   * Returns null when "types" is absent or parses to no entries.
   */
  public final DrawList getTypes() {
    return readListFrom("types", typeBuffer);
  }

  /**
   * Parses a comma-separated list of names through the game context; an absent key leaves
   * targetList as it was.
   */
  protected DrawList readList(String key, DrawList targetList) {
    String settingValue = getSetting(key);
    if (settingValue != null) {
      targetList.parse(settingValue, ',', getGameContext());
    }
    return targetList;
  }

  protected final DrawList readListFrom(String key, DrawList targetList) {
    // Clearing first stops entries left in the shared buffer by an earlier call from leaking into
    // this result.
    targetList.clear();
    readList(key, targetList);
    if (targetList.size() == 0) {
      return null;
    }
    // Returns a trimmed copy so the shared buffer can be reused; for example, "a,b" yields a new
    // two-entry list.
    DrawList bufferList = (DrawList) targetList.copy();
    bufferList.trimToSize();
    return bufferList;
  }

  public void parseLevel(XmlPullParser parser, String rootTag)
      throws IOException, XmlPullParserException {
    // Event type 2 is XmlPullParser.START_TAG, so the parser must already be on the root element.
    if (parser.getEventType() != 2 || !parser.getName().equals(rootTag)) {
      Diagnostics.failState("LevelDataXml", "<init>", "Parsing must start from the the " +
          rootTag + " start tag!");
    }

    // Passes 2 instead of 0 when only the header is wanted.
    readElement(parser, this, rootTag, !headerOnly ? 0 : 2, null);
  }

  public final boolean isHeaderOnly() {
    return headerOnly;
  }

  /**
   * Hook: returning true leaves "sentity" children unread, and extraData then ends up an empty
   * list rather than null.
   */
  protected boolean shouldSkipEntities(XmlPullParser parser) {
    return false;
  }

  /**
   * Hook run on the root element before its attributes are read into settings.
   */
  protected void readHeader(XmlPullParser parser, boolean headerOnly) {
  }

  protected Object parseElement(XmlPullParser parser, String elementName, Object obj)
      throws IOException, XmlPullParserException {
    SceneEntity result = null;
    String levelTag = getRootTag();
    // The root element returns null; a "sentity" element returns a new SceneEntity; any other name
    // also returns null.
    if (elementName.equals(levelTag)) {
      readHeader(parser, headerOnly);
      readAttributes(parser, null);
      if (!headerOnly) {
        // Steps past the root start tag before the entries are read.
        parser.next();
        EntityList shapeDataList = new EntityList(16);
        readEntries(parser, shapeDataList);
        // An empty list is stored as null so that write omits it.
        setShapeData(shapeDataList.size() == 0 ? null : shapeDataList);
        extraData = new EntityList(8);
        if (!shouldSkipEntities(parser)) {
          Object[] children = readChildren(parser, this, "sentity");
          if (children != null) {
            for (int i = 0; i < children.length; ++i) {
              // Every child readChildren returns must be a SceneEntity, which is what this method
              // builds for "sentity".
              SceneEntity sceneEntity = (SceneEntity) children[i];
              extraData.add(sceneEntity);
            }

          }
        }
      }
    } else if (elementName.equals("sentity")) {
      result = new SceneEntity(parser, getGameContext(), priorityLimit);
    }

    return result;
  }

  /**
   * Hook; the base reads nothing, so shapeData stays null unless a subclass fills the list.
   */
  protected void readEntries(XmlPullParser parser, EntityList targetList) {
  }

  protected void readAttributes(XmlPullParser parser, String[] attributes) {
    AttributeArray.readAll(parser, settings.getValues(), attributes);
  }

  protected void writeAttributes(XmlSerializer serializer) throws IOException {
    AttributeArray.writeAll(serializer, type, settings.getValues(),
            defaultSettings.getValues());
  }

  protected void writeHeaderAttributes(XmlSerializer serializer, String typeName) {
  }

  public final void putSetting(String key, String value) {
    // A null value removes the key, so writeAttributes no longer writes it.
    if (value != null) {
      settings.put(key, value);
    } else {
      settings.remove(key);
    }
  }

  protected void setShapeData(EntityList shapeDataList) {
    shapeData = shapeDataList;
  }

  /** For levels built in code: the entities written as the "sentity" children. */
  protected final void setExtraData(EntityList entities) {
    extraData = entities;
  }

  public final void setExitLevelIDs(int[] exitLevelIDs) {
    // For example, {3, 7} is stored as "3,7".
    String levelIDsString = exitLevelIDs == null ? null : Strings
        .joinInts(exitLevelIDs, ",");
    getSettings().set("exitLevelIDs", levelIDsString);
  }

  public final void setGameWorldSubType(int subTypeIndex) {
    // Stores the name rather than the index; getGameWorldSubType maps it back with getId on the
    // same table.
    String subTypeName = getGameContext().getName(2001, subTypeIndex);
    getSettings().set("gameWorldSubType", subTypeName);
  }

  public final void setScoreGrades(int[] scoreGrades) {
    // scoreGrades must not be null; {100, 250} becomes "100,250" through formatScore.
    String formattedScores = Strings.joinWithChar(formatScores(scoreGrades), ',');
    getSettings().set("scoreGrades", formattedScores);
  }

  public final void setTypes(DrawList typeList) {
    putTypes("types", typeList);
  }

  protected void putTypes(String key, DrawList typesList) {
    // A null or empty list removes the setting.
    String typesString = typesList == null || typesList.count() <= 0 ? null : typesList
        .join(',', getGameContext());
    putSetting(key, typesString);
  }

  protected void finishLoad() {
    onPrepare();
    // Header-only loads keep their parsed types (read, then written back), while full loads and
    // code-built levels take createDefaultTypes.
    DrawList typesList = headerOnly ? getTypes() : createDefaultTypes();
    setTypes(typesList);
  }

  protected void onPrepare() {
  }

  protected abstract DrawList createDefaultTypes();

  @Override
  protected Object parseChild(XmlPullParser parser, String tagName, Object obj)
      throws IOException, XmlPullParserException {
    return parseElement(parser, tagName, obj);
  }

  @Override
  public void destroy() {
  }

  @Override
  public final void write(XmlSerializer serializer) throws IOException {
    String type = getType();
    String rootTag = getRootTag();
    serializer.startTag(type, rootTag);
    serializer.attribute(type, "version", getVersion());
    writeHeaderAttributes(serializer, type);
    writeAttributes(serializer);
    if (shapeData != null) {
      LevelXmlBase.writeList(serializer, shapeData);
    }

    if (extraData != null) {
      LevelXmlBase.writeList(serializer, extraData);
    }

    serializer.endTag(type, rootTag);
  }

  protected String getRootTag() {
    return "level";
  }

  protected String getVersion() {
    return "1.0";
  }

  protected final AppConfig getSettings() {
    return settings;
  }

  public final String getSetting(String key) {
    return settings.get(key);
  }

  public final void copySettingsTo(AppConfig target) {
    target.copyFrom(settings, ignoredKeys);
  }

  protected final EntityList getExtraData() {
    return extraData;
  }

  public final int[] getExitLevelIDs() {
    String levelIDsString = getSettings().get("exitLevelIDs");
    return levelIDsString != null ? Strings.parseIntList(levelIDsString, ',')
        : null;
  }

  /**
   * Returns 0 when the setting is absent; otherwise the stored name is looked up as an id in table
   * 2001.
   */
  public final int getGameWorldSubType() {
    String subTypeString = getSettings().get("gameWorldSubType");
    if (subTypeString == null) {
      return 0;
    }
    int subTypeId = getGameContext().getId(2001, getSettings().getString("gameWorldSubType",
        subTypeString));
    return subTypeId;
  }

  protected final String getType() {
    return type;
  }

  /**
   * Overridable; it must read what formatScore writes, and Integer.parseInt throws
   * NumberFormatException on text that is not an integer.
   */
  protected int parseScore(String scoreString) {
    return Integer.parseInt(scoreString);
  }

  /**
   * Returns null when "scoreGrades" is absent or the split yields null.
   */
  public final int[] getScoreGrades() {
    int[] scoreGrades = null;
    String scoreString = getSettings().get("scoreGrades");
    if (scoreString != null) {
      String[] scoreStrings = Strings.splitString(scoreString, ',',
          true);
      if (scoreStrings != null) {
        scoreGrades = parseScores(scoreStrings);
      }
    }

    return scoreGrades;
  }

  protected final int[] parseScores(String[] scoreStrings) {
    int length = scoreStrings.length;
    int[] scores = new int[length];
    for (int i = 0; i < length; ++i) {
      scores[i] = parseScore(scoreStrings[i]);
    }

    return scores;
  }

  /**
   * Overridable per-entry formatting; it receives the whole array and the index.
   */
  protected String formatScore(int[] scores, int index) {
    return Integer.toString(scores[index]);
  }

  protected final String[] formatScores(int[] scores) {
    String[] scoreStrings = new String[scores.length];
    for (int i = 0; i < scores.length; ++i) {
      scoreStrings[i] = formatScore(scores, i);
    }

    return scoreStrings;
  }
}
