/*
 * Represents one node of a scene tree that is read from and written to XML as a sentity element. A
 * node holds type and subtype names with matching ids resolved through an Entity context, an
 * optional string id, free-form string attributes, a Transform, a bounding box and nested child
 * nodes. The XML constructor reads the start tag's attributes, then lets XmlNode's readElement
 * call back into parseChildElement for transform, boundingBox and children. Each nested sentity is
 * built recursively with the same context and priority limit, and writeXml emits the same
 * structure in the same order. Properties and children are created on first use, so both may be
 * null.
 */
package scene;

import app.util.ArrayUtil;
import app.collection.EntityList;
import app.geometry.BoundingBox;
import app.scene3.BooleanText;
import util.priority.Priority;

import model.SceneNode;
import data.Entity;

import java.io.IOException;
import java.util.Hashtable;

import props.PropertyHolder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import shape.ShapeReference;

import naming.Identifiable;

import xml.XmlNode;
import xmlutil.XmlUtil;

public class SceneEntity extends XmlNode implements SceneNode, PropertyHolder, ShapeReference, Identifiable {
    
    /**
     * Names of the three attributes the XML constructor reads into fields; they are passed to
     * XmlUtil.readAttributes together with the parser.
     */
    private static final String[] ATTRIBUTE_NAMES = new String[] { "type", "subType", "stringID" };

    private static final String NO_NAMESPACE = null;

    private final Entity context;
    /**
     * Children read from XML whose priority falls below this value are dropped; the value is
     * passed unchanged to every child built from XML.
     */
    private final int priorityLimit;

    private int typeId;
    private int subTypeId;

    public final String type;
    public final String subType;
    public final String stringID;
    public final Transform transform;
    public final BoundingBox boundingBox;
    /**
     * Extra string attributes keyed by name; null until XML reading or setAttribute fills it.
     */
    public Hashtable properties;
    protected EntityList children;
    private SceneEntity parent;

    private void setParent(SceneEntity parent) {
        this.parent = parent;
    }

    @Override
    public final int getTypeId() {
        return this.typeId;
    }

    @Override
    public final int getSubTypeId() {
        return this.subTypeId;
    }

    @Override
    public final String getStringID() {
        return this.stringID;
    }

    @Override
    public final String getShapeID() {
        return this.getAttribute("shapeID");
    }

    /**
     * Builds an entity from ids and looks up the type and subtype names through context; the
     * priority limit is fixed at 2, and the bounding box goes through BoundingBox.copyOf.
     */
    public SceneEntity(Entity context, int typeId, int subTypeId, String stringID, Transform transform, BoundingBox boundingBox) {
        this.priorityLimit = 2;
        this.context = context;
        this.setTypeId(typeId);
        this.setSubTypeId(subTypeId);
        this.type = context.getTypeName(typeId);
        this.subType = context.getSubTypeName(typeId, subTypeId);
        this.stringID = stringID;
        this.transform = transform;
        this.boundingBox = BoundingBox.copyOf(boundingBox);
    }

    /**
     * The named attributes must be read while the parser still sits on the start tag, before
     * parser.next() moves on; the ids are then looked up from the names through context.
     */
    public SceneEntity(XmlPullParser parser, Entity context, int priorityLimit) throws IOException, XmlPullParserException {
        this.context = context;
        this.priorityLimit = priorityLimit;
        this.type = XmlUtil.getAttributeValue(parser, "type");
        this.subType = XmlUtil.getAttributeValue(parser, "subType");
        this.typeId = context.getTypeId(this.type);
        this.subTypeId = context.getSubTypeId(this.typeId, this.subType);
        this.stringID = XmlUtil.getAttributeValue(parser, "stringID");
        this.properties = XmlUtil.readAttributes(parser, (String)null, ATTRIBUTE_NAMES);
        parser.next();
        // Child elements are read in the same order writeXml writes them: transform, boundingBox,
        // then children.
        this.transform = (Transform)this.readElement(parser, this, "transform");
        this.boundingBox = (BoundingBox)this.readElement(parser, this, "boundingBox");
        SceneEntity[] childEntities = (SceneEntity[])this.readElement(parser, this, "children");
        if (childEntities != null) {
            this.addChildren(childEntities);
        }

    }

    @Override
    protected Object parseChildElement(XmlPullParser parser, String name, Object context) throws IOException, XmlPullParserException {
        Object result = null;
        BoundingBox box;
        if (name.equals("transform")) {
            parser.next();
            result = new Transform(parser);
        } else if (name.equals("boundingBox")) {
            box = new BoundingBox();
            result = box;
            box.minX = this.parseFloatAttribute(parser, "minX", 0.0F);
            box.minY = this.parseFloatAttribute(parser, "minY", 0.0F);
            box.minZ = this.parseFloatAttribute(parser, "minZ", 0.0F);
            box.maxX = this.parseFloatAttribute(parser, "maxX", 0.0F);
            box.maxY = this.parseFloatAttribute(parser, "maxY", 0.0F);
            // A missing maxZ defaults to 0.1, while the other five bounds default to 0.
            box.maxZ = this.parseFloatAttribute(parser, "maxZ", 0.1F);
        } else if (name.equals("children")) {
            parser.next();
            Object[] elements = this.readElements(parser, this, "sentity");
            if (elements != null) {
                // The generic element array becomes a SceneEntity[] to match the constructor's
                // cast; if readElements gives null, result stays null and the constructor skips
                // addChildren.
                return ArrayUtil.toTypedArray(elements, new SceneEntity[elements.length]);
            }
        } else if (name.equals("sentity")) {
            SceneEntity child = new SceneEntity(parser, this.context, this.priorityLimit);
            result = child;
            // children with a priority below the limit are dropped
            Object priorityValue = child.getProperty("priority");
            if (priorityValue instanceof String) {
                int priority = Priority.parse((String)priorityValue);
                // A priority that Priority.parse maps to -1 never causes a drop; with limit 2, a
                // priority parsed as 1 is dropped and one parsed as 2 is kept.
                if (priority != -1 && priority < this.priorityLimit) {
                    result = null;
                }
            }
        }

        return result;
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(NO_NAMESPACE, "sentity");
        serializer.attribute(NO_NAMESPACE, "type", this.type);
        if (this.subType != null) {
            serializer.attribute(NO_NAMESPACE, "subType", this.subType);
        }

        if (this.stringID != null) {
            serializer.attribute(NO_NAMESPACE, "stringID", this.stringID);
        }

        if (this.properties != null) {
            XmlUtil.writeAttributes(serializer, NO_NAMESPACE, this.properties);
        }

        if (this.transform != null) {
            this.transform.writeXml(serializer);
        }

        if (this.boundingBox != null) {
            serializer.startTag(NO_NAMESPACE, "boundingBox");
            this.writeFloatAttribute(serializer, "minX", this.boundingBox.minX);
            this.writeFloatAttribute(serializer, "minY", this.boundingBox.minY);
            this.writeFloatAttribute(serializer, "minZ", this.boundingBox.minZ);
            this.writeFloatAttribute(serializer, "maxX", this.boundingBox.maxX);
            this.writeFloatAttribute(serializer, "maxY", this.boundingBox.maxY);
            this.writeFloatAttribute(serializer, "maxZ", this.boundingBox.maxZ);
            serializer.endTag(NO_NAMESPACE, "boundingBox");
        }

        if (this.children != null) {
            serializer.startTag(NO_NAMESPACE, "children");
            writeElements(serializer, this.children);
            serializer.endTag(NO_NAMESPACE, "children");
        }

        serializer.endTag(NO_NAMESPACE, "sentity");
    }

    /**
     * Sets the parent link before adding the child; the list is created on first use.
     */
    public void addChild(SceneEntity child) {
        child.setParent(this);
        if (this.children == null) {
            this.children = new EntityList(16, 32);
        }

        this.children.add(child);
    }

    public void addChildren(SceneEntity[] childEntities) {
        for(int index = 0; index < childEntities.length; ++index) {
            this.addChild(childEntities[index]);
        }

    }

    /**
     * Returns null when there are no properties or the key is absent; stored values are cast to
     * String.
     */
    public final String getAttribute(String key) {
        return this.properties == null ? null : (String)this.properties.get(key);
    }

    @Override
    public final Object getProperty(String key) {
        return this.getAttribute(key);
    }

    public void setAttribute(String key, String value) {
        if (this.properties == null) {
            this.properties = new Hashtable();
        }

        this.properties.put(key, value);
    }

    @Override
    public final void setProperty(String key, Object value) {
        // A non-null value that is not a String throws ClassCastException.
        this.setAttribute(key, (String)value);
    }

    protected final float parseFloatAttribute(XmlPullParser parser, String name, float defaultValue) {
        return XmlUtil.readFloatAttribute(parser, name, defaultValue, "SIZE_ANY", Float.MAX_VALUE);
    }

    protected final void writeFloatAttribute(XmlSerializer serializer, String name, float value) throws IOException {
        XmlUtil.writeFloatAttribute(serializer, NO_NAMESPACE, name, value, "SIZE_ANY", Float.MAX_VALUE);
    }

    /**
     * Writes the flag when editing is turned off or when an editable attribute already exists, so
     * setEditable(true) on an entity without one leaves the attribute absent.
     */
    public void setEditable(boolean editable) {
        if (!editable || this.getAttribute("editable") != null) {
            this.setAttribute("editable", BooleanText.booleanToString(editable));
        }

    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
