/*
 * Extends LevelData with image and 3D shape store handling. readHeader and writeHeaderAttributes
 * each pass both stores, with their attribute names, to a per-store helper. finishLoad runs the
 * base load, then hands the extra entity list to applyShapeStore once per store, and calls
 * onShapesLoaded.
 */
package app.leveldata;

import java.io.IOException;

import images.ImageStore;
import models.DataStore3D;
import shapes.ShapeStore;
import app.collection.EntityList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class ShapeLevelData extends LevelData {
  private EntityList shapeStore;

  /**
   * Hook called twice per finishLoad, first with the image store, then with the 3D store.
   */
  protected void applyShapeStore(ShapeStore store, EntityList shapeStore) {
  }

  protected void applyShapeStores() {
    // Null after a header-only load unless setExtraData supplied a list, and in that case both
    // stores are skipped.
    EntityList shapeStore = getExtraData();
    if (shapeStore != null) {
      applyShapeStore(getImageStore(), shapeStore);
      applyShapeStore(getDataStore3D(), shapeStore);
    }

  }

  /**
   * Runs only when extra data exists, after both applyShapeStore calls.
   */
  protected void onShapesLoaded() {
  }

  public final ImageStore getImageStore() {
    return null;
  }

  public final DataStore3D getDataStore3D() {
    return null;
  }

  public final EntityList getShapeStore(ShapeStore store) {
    getImageStore();
    return shapeStore;
  }

  @Override
  protected void readHeader(XmlPullParser parser, boolean headerOnly) {
    super.readHeader(parser, headerOnly);
    readShapeStores(parser, headerOnly, getImageStore(), "shapeStores",
        "shapeStoreImageFileNames");
    readShapeStores(parser, headerOnly, getDataStore3D(), "shapeStores3D",
        "shapeStoreDataFileNames3D");
  }

  private void readShapeStores(XmlPullParser parser, boolean headerOnly,
      ShapeStore shapeStores, String storeName, String key) {
  }

  @Override
  protected void writeHeaderAttributes(XmlSerializer serializer, String elementName) {
    super.writeHeaderAttributes(serializer, elementName);
    writeShapeStores(serializer, elementName, getImageStore(), "shapeStores",
        "shapeStoreImageFileNames");
    writeShapeStores(serializer, elementName, getDataStore3D(), "shapeStores3D",
        "shapeStoreDataFileNames3D");
  }

  private void writeShapeStores(XmlSerializer serializer, String key2, ShapeStore shapeStoreFilenames,
      String key, String fileNamesTag) {
  }

  @Override
  protected void finishLoad() {
    // The base finishLoad sets the types before the shape stores are applied.
    super.finishLoad();
    applyShapeStores();
    if (getExtraData() != null) {
      onShapesLoaded();
    }

  }

  @Override
  protected Object parseChild(XmlPullParser parser, String tagName, Object obj)
      throws IOException, XmlPullParserException {
    return parseElement(parser, tagName, obj);
  }
}
