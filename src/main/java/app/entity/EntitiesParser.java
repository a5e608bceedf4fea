/*
 * Reads an "entities" list through the inherited readList, with EntityFactory providing a fresh
 * EntitiesParser each time one is needed. Each parser records the fileLabel attribute, uses it to
 * pick one of the given ParsedFile sources, and builds its entity from that file's node array. The
 * entity is built against the GameContext of GameScreen's current instance.
 */
package app.entity;

import app.collection.EntityList;
import app.data.AttributeData;
import app.data.LevelConfig;
import app.game.GameContext;
import game.GameScreen;
import app.xml.XmlData;
import app.parse.ParsedFile;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.ui.node.Node;
import app.util.Supplier;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EntitiesParser extends XmlData {
    private String fileLabel;
    private Node entity;

    private static final Supplier FACTORY = new EntityFactory();

    public static EntityList parseEntities(XmlPullParser parser, ParsedFile[] sources) throws IOException, XmlPullParserException {
        // sources must be the ParsedFile array that readFromXml later casts its argument to.
        return readList(parser, FACTORY, "entities", "entity", sources, 16, 10);
    }

    @Override
    protected boolean handleAttribute(String attr, String value) {
        boolean result = super.handleAttribute(attr, value);
        // fileLabel is claimed only when the base class did not handle the attribute; compareTo ==
        // 0 is an exact, case-sensitive match.
        if (!result && attr.compareTo("fileLabel") == 0) {
            this.fileLabel = value;
            return true;
        }
        return result;
    }

    @Override
    public void readFromXml(XmlPullParser xpp, Object arg1) throws IOException, XmlPullParserException {
        ParsedFile[] entityFiles = (ParsedFile[]) arg1;
        // The base parse runs first so handleAttribute has set fileLabel before the label lookup
        // below.
        super.readFromXml(xpp, arg1);
        // The chosen file's contents are cast to Node[], so a file holding any other content type
        // throws ClassCastException here.
        Node[] firstEntity = (Node[]) entityFiles[AttributeData.indexOf(entityFiles, this.fileLabel, 0)].getContents();
        Node base = firstEntity[0];
        // A SceneNode first element is instantiated on its own through DirtyFlags; otherwise the
        // whole node array goes to LevelConfig.instantiate.
        this.entity = base instanceof SceneNode
                ? DirtyFlags.instantiate((SceneNode) base, this.getContext(), true)
                : (Node) LevelConfig.instantiate(firstEntity, this.getContext());
    }

    /**
     * Null until readFromXml has run.
     */
    public final Node getEntity() {
        return this.entity;
    }

    /**
     * The game the entities are made for: that of the world screen made last.
     */
    private GameContext getContext() {
        return GameScreen.getInstance().getContext();
    }
}
