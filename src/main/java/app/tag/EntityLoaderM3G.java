/*
 * Reads a binary scene file into an array of scene nodes. readHeader checks a fixed byte
 * signature, and readItems then reads sections until the stream is empty. readSection copies or
 * inflates each section body and parses it with the base class's readAll, which calls readItem
 * once per record. readItem creates, fetches or registers an object by tag and lets it deserialize
 * itself through readFrom, which routes per-tag data to convertItem and from there to the matching
 * load method. Records refer to earlier objects by index through readObjectReference, so a
 * referenced record must already be loaded. The static helpers and scratch transforms are shared
 * by every instance and are overwritten on each use.
 */
package app.tag;

import app.util.ArrayUtil;
import app.collection.EntityList;

import app.geom.CompositeTransform;
import app.geom.Matrix4;
import app.geom.RotationTransform;
import app.geom.ScaleTransform;

import app.graphics.Pixels;

import app.io.DataReader;


import app.loader.AbstractBinaryLoader;

import app.math.MathUtil;

import app.object3d.EntityFactory;
import app.object3d.EntityWithChildren;
import app.object3d.KeyframeSequence;
import app.object3d.ObjectList;
import app.object3d.Transformable;
import app.object3d.VertexBufferObject;

import gui.element.PixelBuffer;
import gui.element.Texture;

import app.render.Camera;
import app.render.Capabilities;
import app.render.ClippedSprite;
import app.render.CountedNode;
import app.render.DrawPrimitiveNode;
import app.render.MorphController;
import app.render.MorphMesh;
import app.render.Node3D;
import app.render.SkinnedMesh;
import app.render.SortGroup;
import app.render.TexturedShape;
import app.render.Transform2D;
import app.render.VertexArray;
import app.render.VertexBuffer;

import app.render3d.Appearance;
import app.render3d.CompositingMode;
import app.render3d.Fog;
import app.render3d.Light;
import app.render3d.PolygonMode;

import app.resource.ResourceBank;

import app.scene2.GroupNode;
import app.scene2.ShapeNode;

import app.scene3.DirtyFlags;

import app.text2.Strings;

import app.prefs.PreferenceKeys;

import app.ui.node.Node;
import app.ui.node.NodeArrayFactory;

import app.util.ObjectFactory;
import app.util.Processor;

import app.vecmath.Vector3;

import app.zlib.ZLibInflater;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * This class loads objects from M3G (Mobile 3D Graphics) files.
 */
public class EntityLoaderM3G extends AbstractBinaryLoader
{
    /**
     * Passed to the superclass constructor as the identifiers this loader is registered under.
     */
    public static final String[] identifiers = new String[] { "m3g" };

    /**
     * readHeader compares these twelve bytes with the start of the stream through
     * DataReader.verifySignature before any section is read.
     */
    private static final byte[] fileSignature = new byte[]
    {
        (byte)0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    /**
     * Shared matrix helper that loadTransform and loadTransformable use to read a matrix,
     * normalize it and, for transformables, resolve a handle.
     */
    private static final app.texture.Texture mathHelper = MathUtil.getProvider();
    /**
     * Scratch scale-and-translation transform used by loadTextureCoords; every setIndices or
     * setBuffer call there is preceded by fresh setUniformScale2 and setTranslation calls, which
     * overwrite the previous values.
     */
    private static final ScaleTransform textureTransform = new ScaleTransform();
    /**
     * Scratch transform that convertItem tag 416 loads into when the incoming object is not a
     * CompositeTransform; loadTransformable resets it first, so nothing carries over between
     * records.
     */
    private static final CompositeTransform defaultNode = new RotationTransform();

    /**
     * Source of the settings lookups, the image factory and the world object factory used while
     * loading.
     */
    private final Capabilities context2;

    /**
     * Keeps the capabilities context for later lookups; every other superclass argument is fixed
     * for this loader.
     */
    public EntityLoaderM3G(ResourceBank bank,
        Capabilities context)
    {
        super(bank, 8, identifiers, NodeArrayFactory.getInstance(), 1);

        context2 = context;
    }


    // Internal function to create a new pixel buffer image using the
    // preferred image color format.
    private PixelBuffer createImage() {
        // The preferred format is read from settings on every call, so a settings change affects
        // only images created afterwards.
        int colorFormat =
            this.context2
                .getSettings().getInt(
                    "imageColorFormatPreferred");

        PixelBuffer image = this.context2.getImageFactory().createImage(colorFormat);

        // Add the image to the current section.
        addObjectToSection(image);

        return image;
    }

    private void addObjectToSection(
        Object obj)
    {
        // When the world has no handler for this slot, the object is simply not registered and no
        // error is raised.
        Processor proc =
            getWorld().getHandler(1, 3);
        if (proc != null) {
            proc.process(obj);
        }
    }

    /**
     * Looked up again on each call rather than cached, so it always reflects the context's current
     * world.
     */
    private final ObjectFactory getWorld() { return this.context2.getWorld(); }

    /**
     * Reads two object references and a property code, in that order. The first reference is cast
     * to VertexBufferObject, which loadVertexBuffer fills with keyframe data, and the second to
     * KeyframeSequence, which loadKeyframeSequence fills. Both must point to earlier records of
     * those classes, or the cast fails. The raw property code is mapped through OpcodeTable before
     * it is set.
     */
    protected void loadAnimationTrack(Transformable obj, DataInput input) throws IOException
    {
        VertexBufferObject keyframeSequence = (VertexBufferObject)
            readObjectReference(input);
        KeyframeSequence animationController = (KeyframeSequence)
            readObjectReference(input);
        int animationChannel = OpcodeTable.mapTargetProperty(input.readInt());

        obj.setKeyframeSequence(keyframeSequence);
        obj.setTargetProperty(animationChannel);
        obj.setController(animationController);
    }

    /**
     * Reads a layer byte (0 to 255) as the draw order, then four references in a fixed order, then
     * a count and that many texture references stored into child slots 0 to count-1. A zero or
     * negative count reads no references, and null references are passed through unchanged.
     */
    protected void loadAppearance(Appearance obj, DataInput input) throws IOException
    {
        obj.setDrawOrder(input.readUnsignedByte()); // layer
        obj.setCompositingMode((CompositingMode)
            readObjectReference(input));
        obj.setFog((Fog)
            readObjectReference(input));
        obj.setLight((Light)
            readObjectReference(input));
        obj.setPolygonMode((PolygonMode)
            readObjectReference(input));

        int texCount = input.readInt();

        if (texCount > 0)
        {
            for (int i = 0; i < texCount; ++i)
            {
                TexturedShape shape = (TexturedShape)
                    readObjectReference(input);

                obj.setChild(i, shape);
            }
        }
    }

    /**
     * Reads an ARGB color, an image index, two mode bytes, four ints and two flags. The image
     * index is resolved directly with getObjectAt rather than readObjectReference. A zero index
     * means no image, so setMaterial is skipped and any material the object already has is kept.
     */
    protected void loadSprite(ShapeNode obj, DataInput input) throws IOException
    {
        obj.setColor(0,
            Pixels.readArgb(input));

        int image = input.readInt();

        if (image != 0) {
            Texture texture = (Texture)
                getObjectAt(image);
            obj.setMaterial(texture);
        }

        obj.setOffset(
            OpcodeTable.mapImageMode(input.readByte()),
            OpcodeTable.mapImageMode(input.readByte()));

        // Stream order is position x, position y, crop x, crop y, and applyBounds receives them in
        // the same order.
        int posX = input.readInt();
        int posY = input.readInt();
        int cropX = input.readInt();
        int cropY = input.readInt();
        obj.applyBounds(posX, posY, cropX, cropY);

        // The first flag goes to setHovered and the second to setVisible, so swapping these reads
        // would swap the two states.
        boolean scaled = input.readBoolean();
        obj.setHovered(scaled);
        boolean visible = input.readBoolean();
        obj.setVisible(visible);
    }

    /**
     * A projection byte is mapped first. Mapped type 0 reads a full matrix. Every other type reads
     * four floats: angle, aspect, near and far. Type 2 sends them to setOffsetFrustum, and every
     * remaining type sends them to setFrustum.
     */
    protected void loadTransform(Camera obj, DataInput input) throws IOException
    {
        int type = OpcodeTable.mapProjection(input.readUnsignedByte());
        Matrix4 transform;

        if (type == 0) // Generic
        {
            // The matrix is normalized by mathHelper over its full size before it is copied into a
            // pooled Matrix4.
            float[] data = EntityLoaderM3G.mathHelper.readMatrix(input);
            EntityLoaderM3G.mathHelper.normalize(data, 15, 0,
                EntityLoaderM3G.mathHelper.getSize());

            // obtain and recycle are paired with the same argument, so the pooled matrix is
            // borrowed only for the setTransform call.
            transform = Matrix4.obtain(1);
            transform.setFromArray(data, 15);
            obj.setTransform(transform);
            Matrix4.recycle(1);
        }
        else
        {
            // Read frustum parameters; the angle is converted from degrees to radians.
            float fov = input.readFloat() * 0.017453292F;
            float aspectRatio = input.readFloat();
            float nearDist = input.readFloat();
            float farDist = input.readFloat();

            // Example: a stored angle of 60 becomes about 1.0472 radians (60 × 0.017453292) before
            // either frustum setter receives it.
            switch(type)
            {
            case 2: // Parallel
                obj.setOffsetFrustum(fov, aspectRatio, nearDist, farDist);
                break;

            default:
                obj.setFrustum(fov, aspectRatio, nearDist, farDist);
                break;
            }
        }
    }

    /**
     * Resets the transform, then reads two optional blocks, each guarded by a flag. The first
     * block holds translation, scale and a four-float orientation. Each part is applied only when
     * it differs from its default (zero translation, unit scale, orientation rejected by
     * isFirstComponentZero), so an all-default record leaves the transform at identity.
     * convertItem relies on this when it checks isIdentity. The second block holds a full matrix.
     */
    protected void loadTransformable(CompositeTransform obj, DataInput input) throws IOException
    {
        obj.reset();

        // Has translation, scale, orientation?
        if (input.readBoolean())
        {
            // Both vectors and the orientation are always consumed once the flag is set, even when
            // none of them is applied, so the stream stays aligned for the next field.
            Vector3 translation = new Vector3(input);
            Vector3 scaling = new Vector3(input);

            float[] orientation = DataReader.readFloats(input, 4);

            if (!translation.isZero()) {
                obj.setTranslation(translation.x, translation.y, translation.z);
            }
            if (!scaling.isOne()) {
                obj.setScale(scaling.x, scaling.y, scaling.z);
            }
            if (!MathUtil.isFirstComponentZero(orientation)) {
                obj.setRotation(0,
                    orientation[0], orientation[1], orientation[2], orientation[3]);
            }
        }

        // Has transform?
        if (input.readBoolean())
        {
            // This uses the same read-and-normalize steps as the generic camera matrix. When
            // resolveIndex returns zero, the matrix is read but not applied.
            float[] data = EntityLoaderM3G.mathHelper.readMatrix(input);
            EntityLoaderM3G.mathHelper.normalize(data, 15, 0,
                EntityLoaderM3G.mathHelper.getSize());

            final int handle = EntityLoaderM3G.mathHelper.resolveIndex(data);
            if (handle != 0) {
                obj.setMatrix(data, handle);
            }
        }
    }

    /**
     * Reads four write and test flags, one blend byte, an alpha threshold and two depth-offset
     * floats, all in fixed order.
     */
    protected void loadCompositingMode(CompositingMode obj, DataInput input) throws IOException
    {
        // Read depth test enable, depth write enable, color write enable, alpha write enable.
        obj.setDepthTestEnabled(input.readBoolean());
        obj.setDepthWriteEnabled(input.readBoolean());
        obj.setColorWriteEnabled(input.readBoolean());
        obj.setAlphaWriteEnabled(input.readBoolean());

        // Read blending, alpha threshold.
        int blendQuality = input.readUnsignedByte();
        // The single blend byte is decoded twice, once into a mode and once into a variant, so
        // both come from the same stored value.
        obj.setBlending(
            OpcodeTable.mapBlendMode(blendQuality),
            OpcodeTable.mapBlendVariant(blendQuality));
        // Java evaluates arguments left to right, so in the depth-offset call the first float read
        // becomes the factor and the second the units.
        obj.setAlphaThreshold(Pixels.readUnitFloat(input));

        // Read depth offset factor and units.
        obj.setDepthOffset(input.readFloat(), input.readFloat());
    }

    /**
     * An encoding byte selects the layout. Encodings 0, 1 and 2 store only a first index, as 4, 1
     * or 2 bytes. Encodings 128 to 130 store an explicit index array and fix the first index at 0.
     * Every encoding then stores an array of strip lengths, and any other byte throws
     * IllegalArgumentException. Example: encoding 1 followed by byte 10 gives firstIndex 10 and
     * leaves indices null, so setBuffer receives null.
     */
    protected void loadTriangleStripArray(DrawPrimitiveNode obj, DataInput input) throws IOException
    {
        int type = input.readUnsignedByte();
        short[] indices = null;
        int firstIndex;
        Object stripData;

        switch(type)
        {
        case 0: // implicit indices, 4-byte first index
            firstIndex = input.readInt();
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        case 1: // implicit indices, 1-byte first index
            firstIndex = input.readUnsignedByte();
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        case 2: // implicit indices, 2-byte first index
            firstIndex = input.readUnsignedShort();
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        case 128: // explicit indices
            firstIndex = 0;
            // All three explicit encodings end with a short[] index array. Encoding 128 converts a
            // generic array, while 129 widens bytes and 130 reads shorts directly.
            indices = (short[])
                ArrayUtil.convertArray(
                    DataReader.readArray(input), 1);
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        case 129: // explicit indices stored as bytes
            firstIndex = 0;
            indices = ArrayUtil.toShortArray(
                DataReader.readByteArray(input), null);
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        case 130: // explicit indices stored as shorts
            firstIndex = 0;
            indices = DataReader.readShortArray(input);
            stripData = ArrayUtil.convertArray(
                DataReader.readArray(input), 1);
            break;

        default:
            throw new IllegalArgumentException(
                "EntityLoaderM3G.loadTriangleStripArray(): Illegal encoding - "+type);
        }

        // stripLengths is null only when convertArray returned null, and that alone chooses
        // between the two primitive types below.
        short[] stripLengths = (short[]) stripData;

        // Write data to triangle strip array object.
        obj.setPrimitiveType(
            (stripLengths == null) ? 3
            : 4);
        obj.setBuffer(indices);
        obj.setVertices(firstIndex, stripLengths);
    }

    /**
     * Reads a user ID, then rejects any positive animation-track count or user-parameter count
     * with an IOException. Zero or negative counts pass, and nothing more is read. convertItem
     * calls this only for tag 1 on objects that are not Node3D, SortGroup or CountedNode.
     */
    protected void loadBaseEntity(Node obj, DataInput input) throws IOException
    {
        obj.setHash(input.readInt()); // user ID

        if (input.readInt() > 0) {
            throw new IOException("EntityLoaderM3G.loadEntity(): Base entity has animation track data!");
        }

        if (input.readInt() > 0) {
            throw new IOException("EntityLoaderM3G.loadEntity(): Base entity has user parameter data!");
        }
    }

    /**
     * Reads a user ID, then a track count and that many references. Non-null tracks are collected
     * into a list preallocated to the count. When the count is positive the node must be an
     * EntityWithChildren, or the cast fails.
     */
    protected void loadObject3D(Node node, DataInput reader) throws IOException
    {
        node.setHash(reader.readInt()); // user ID

        final int numAnimTracks = reader.readInt();
        if (numAnimTracks > 0)
        {
            ObjectList list = new ObjectList(numAnimTracks);
            for (int i = 0; i < numAnimTracks; ++i)
            {
                final Transformable obj = (Transformable)
                    readObjectReference(reader);
                if (obj != null)
                    list.add(obj);
            }
            ((EntityWithChildren) node).setAnimationTracks(list);
        }

        // Each user parameter is an int ID followed by a byte array from DataReader.readByteArray,
        // keyed by the ID in a local table. A repeated ID replaces the earlier entry.
        final int count = reader.readInt();
        if (count > 0)
        {
            Hashtable parameters = new Hashtable();

            for (int i = 0; i < count; ++i)
            {
                final int refCode = reader.readInt();
                final byte[] data = DataReader.readByteArray(reader);
                parameters.put(new Integer(refCode), data);
            }
        }
    }

    /**
     * Fills the header record from two bytes, a flag, two ints and a NUL-terminated string, in
     * that order. readItem accepts this record only as the first object of a section.
     */
    protected void loadHeader(TagRecord obj, DataInput input) throws IOException
    {
        obj.firstValue = input.readByte();
        obj.secondValue = input.readByte();
        obj.flag = input.readBoolean();
        obj.type = input.readInt();
        obj.extraValue = input.readInt();
        obj.name = Strings.readCString(input);
    }

    /**
     * Reads an RGB color and a mapped mode. Mode 1 then reads one density float, mode 0 reads
     * start and end distances, and any other mode reads nothing further.
     */
    protected void loadFog(Fog obj, DataInput input) throws IOException
    {
        obj.setColor(
            Pixels.readRgb(input));

        int mode = OpcodeTable.mapFogMode(input.readUnsignedByte());
        obj.setMode(mode);

        if (mode == 1) {
            obj.setDensity(input.readFloat());
        }
        else if (mode == 0)
        {
            // Read start and end distances.
            obj.setLinearRange(input.readFloat(),
                input.readFloat());
        }
    }

    /**
     * setLayer is given the child count before any child is appended. References are appended in
     * stream order, nulls included, and a count of zero appends nothing.
     */
    protected void loadGroup(SortGroup obj, DataInput input) throws IOException
    {
        final int count = input.readInt();
        obj.setLayer(count, true);

        for (int i = 0; i < count; ++i)
        {
            final Node3D child = (Node3D)
                readObjectReference(input);

            obj.appendChild(child);
        }
    }

    /**
     * Reads eight values in fixed order: depth, two offsets, an RGB color, a mapped mode, a width
     * and an angle in degrees converted to radians as in loadTransform, then an aspect ratio.
     * Depth and the two offsets become the three setTranslation arguments in that order.
     */
    protected void loadCamera(Transform2D obj, DataInput input) throws IOException
    {
        // Global params.
        float depth = input.readFloat();
        float offsetX = input.readFloat();
        float offsetY = input.readFloat();
        int bgColor = Pixels.readRgb(input);

        int bgImageMode = OpcodeTable.mapBackgroundMode(
            input.readUnsignedByte());
        float minWidth = input.readFloat();
        float fov = input.readFloat() * 0.017453292F;
        float aspectRatio = input.readFloat();

        obj.setOrder(bgImageMode);
        obj.setColor(0, bgColor);

        obj.setScaleX(minWidth);

        obj.setTranslation(depth, offsetX, offsetY);

        obj.setAngle(fov);
        obj.setSkew(aspectRatio);
    }

    /**
     * Colors are stored as RGB, ARGB, RGB, RGB but go to slots 0, 1, 3 and 2, so the last two
     * stream values land in swapped slot order. Shininess and the tracking flag follow.
     */
    protected void loadMaterial(PolygonMode obj, DataInput input) throws IOException
    {
        obj.setColor(0,
            Pixels.readRgb(input));
        obj.setColor(1,
            Pixels.readArgb(input));
        obj.setColor(3,
            Pixels.readRgb(input));
        obj.setColor(2,
            Pixels.readRgb(input));
        obj.setShininess(input.readFloat());

        // Vertex color tracking enabled?
        obj.setVertexColorTracking(input.readBoolean());
    }

    /**
     * Reads one shared vertex-buffer reference, then a count of parts. allocateParts must run
     * first because setPrimitive and setAttributeSet index into the allocated parts. Each part is
     * a primitive reference followed by an appearance reference.
     */
    protected void loadSkinnedMesh(MorphMesh obj, DataInput input) throws IOException
    {
        VertexBuffer modelBuffer = (VertexBuffer)
            readObjectReference(input);
        final int count = input.readInt();

        obj.allocateParts(count);
        obj.setMorphData(modelBuffer);

        for (int i = 0; i < count; ++i)
        {
            final DrawPrimitiveNode indexBuffer = (DrawPrimitiveNode)
                readObjectReference(input);
            obj.setPrimitive(i, indexBuffer);

            final Appearance a = (Appearance)
                readObjectReference(input);
            obj.setAttributeSet(i, a);
        }
    }

    /**
     * Called by readItem after readFrom for raw tag 15, so it reads data that follows the object's
     * own fields. A negative target count is rejected. Zero creates a controller with no targets
     * and an empty weight array. The controller is fetched only after createMorphController, and
     * the weights are collected and set once at the end.
     */
    protected void loadMesh(MorphMesh obj, DataInput input) throws IOException
    {
        final int numModels = input.readInt();
        if (numModels < 0) {
            throw new IOException("EntityLoaderM3G.loadMesh(): Invalid morph target count: " + numModels);
        }
        final float[] weights = new float[numModels];
        obj.createMorphController(numModels);

        final MorphController controller = obj.getMorphController();

        for (int i = 0; i < numModels; ++i)
        {
            VertexBuffer modelBuffer = (VertexBuffer)
                readObjectReference(input);
            controller.setTarget(i, modelBuffer);

            float weight = input.readFloat();
            weights[i] = weight;
        }

        controller.setWeights(weights);
    }

    /**
     * Reads two enable flags and an alpha stored as a unit float, scaled by 255 and truncated; for
     * example 0.5 gives 127. The flag group is cleared with an all-bits mask before the stored
     * value is set, so its earlier bits do not survive.
     */
    protected void loadTexture(Node3D obj, DataInput input) throws IOException
    {
        obj.setEnabled(input.readBoolean());
        obj.setPickingEnabled(input.readBoolean());
        obj.setAlpha(
            (int) (255 * Pixels.readUnitFloat(input)));

        obj.clearFlags(6, -1);
        obj.setFlags(6, input.readInt());

        // Optional alignment data.
        if (input.readBoolean())
        {
            // The alignment block holds two mapped target bytes followed by two references.
            // setAlignment takes the second reference and second byte first, then the first
            // reference and first byte.
            int translationX = OpcodeTable.mapAlignTarget(input.readByte());
            int translationY = OpcodeTable.mapAlignTarget(input.readByte());

            Node3D minFilter = (Node3D)
                readObjectReference(input);
            Node3D magFilter = (Node3D)
                readObjectReference(input);

            obj.setAlignment(magFilter,
                translationY,
                minFilter,
                translationX);
        }
    }

    /**
     * Reads three mapped mode bytes (culling, shading, winding) and then three flags, in that
     * order.
     */
    protected void loadPolygonMode(Light obj, DataInput input) throws IOException
    {
        obj.setCulling(OpcodeTable.mapCulling(input.readUnsignedByte()));
        obj.setShading(OpcodeTable.mapShading(input.readUnsignedByte()));
        obj.setWinding(OpcodeTable.mapWinding(input.readUnsignedByte()));

        obj.setTwoSidedLighting(input.readBoolean());
        obj.setLocalCameraLighting(input.readBoolean());
        obj.setPerspectiveCorrection(input.readBoolean());
    }

    /**
     * Reads a mapped format byte, a flag, width and height. Only when the flag is false are two
     * byte arrays read; the first is used as image data and the second as palette, while
     * allocateWithMask takes the palette before the image data.
     */
    protected void loadImage2D(PixelBuffer obj, DataInput input) throws IOException
    {
        int colorFormat = OpcodeTable.mapImageFormat(input.readByte());
        boolean palettized = input.readBoolean();
        int width = input.readInt();
        int height = input.readInt();

        byte[] palette = null;
        byte[] imageData = null;

        if (!palettized)
        {
            imageData = DataReader.readByteArray(input);
            palette = DataReader.readByteArray(input);
        }

        // Create image data.
        obj.allocateWithMask(colorFormat, width,
            height, palette, imageData);
    }

    /**
     * A section is one compression byte, a total length, an uncompressed length, the body and one
     * trailing int. The four fixed fields take 1 + 4 + 4 + 4 = 13 bytes, so a total of 113 leaves
     * a 100-byte body. Scheme 0 copies the body raw, scheme 1 inflates it with ZLibInflater, and
     * any other scheme throws.
     */
    protected Object[] readSection(DataInput reader) throws IOException
    {
        byte compressionScheme = reader.readByte();
        int totalSectionLength = reader.readInt();
        int uncompressedLength = reader.readInt();
        int dataLength = totalSectionLength - 13;

        // dataLength is computed before this check but used only after it, so a negative body size
        // never reaches the array or the inflater.
        if (totalSectionLength < 13) {
            throw new IOException("EntityLoaderM3G.readSection(): Invalid section length: "
                + totalSectionLength);
        }

        byte[] data;

        if (compressionScheme == 0)
        {
            data = new byte[dataLength];
            reader.readFully(data);
        }
        else
        {
            if (compressionScheme != 1) {
                throw new IllegalArgumentException("EntityLoaderM3G.readSection(): Invalid compression scheme: "
                    + (int) compressionScheme);
            }
            if (uncompressedLength < 0) {
                throw new IOException("EntityLoaderM3G.readSection(): Invalid uncompressed length: "
                    + uncompressedLength);
            }
            data = ZLibInflater.readInflated(reader, dataLength, uncompressedLength);
        }

        // Parsing from a separate in-memory stream keeps readAll from reading past the section.
        // Both streams are closed in the finally block even when parsing throws.
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInput sectionInput = DataReader.wrap(stream, getBufferSize());
        Object[] sectionObjects;

        try
        {
            sectionObjects = readAll(sectionInput);
        }
        finally
        {
            if (sectionInput != null) {
                ((InputStream) sectionInput).close();
            }
            stream.close();
        }

        // Skip the trailing int of the section.
        reader.readInt();

        // Because the trailing int is consumed only after a successful parse, the outer reader is
        // left at the next section's compression byte.
        return sectionObjects;
    }

    /**
     * Reads a skeleton group reference and a count, then one bone record per count: a node
     * reference, two vertex-index ints and a weight. addInfluence takes the weight before the two
     * vertex indices, unlike the stream order.
     */
    protected void loadSkinnedMeshBones(SkinnedMesh obj, DataInput input) throws IOException
    {
        SortGroup objectList = (SortGroup)
            readObjectReference(input);

        obj.setSkeleton(objectList);

        final int count = input.readInt();
        for (int i = 0; i < count; ++i)
        {
            final Node3D handle = (Node3D)
                readObjectReference(input);
            final int minVertexIndex = input.readInt();
            final int maxVertexIndex = input.readInt();

            final int weight = input.readInt();
            obj.addInfluence(
                handle,
                weight,
                minVertexIndex,
                maxVertexIndex);
        }
    }

    /**
     * Reads a texture reference, an appearance reference, a flag and four ints. The stream stores
     * the y crop before x, and clipTo receives them in that same order.
     */
    protected void loadMesh(ClippedSprite obj, DataInput input) throws IOException
    {
        final Texture texture = (Texture)
            readObjectReference(input);
        final Appearance appearance = (Appearance)
            readObjectReference(input);

        final boolean maintainAspectRatio = input.readBoolean();

        // Read crop y, crop x, crop width, crop height.
        int cropY =  input.readInt();
        int cropX = input.readInt();
        int width = input.readInt();
        int height = input.readInt();

        obj.setClipShape(appearance);
        obj.setScaleToSource(maintainAspectRatio);
        obj.setSource(texture);
        obj.clipTo(cropY,  // y pos
            cropX, // x pos
            width,
            height);
    }

    /**
     * Reads a texture reference, an RGB color and five mapped bytes. The blending value goes to
     * setAlpha, the two wrapping values to setOffset, the two filter values to setColor with the
     * default blue, and the RGB color to setColorMask.
     */
    protected void loadLight(TexturedShape obj, DataInput input) throws IOException
    {
        Texture texture = (Texture)
            readObjectReference(input);
        int lineColor = Pixels.readRgb(input);

        int baseMapping = OpcodeTable.mapTextureBlending(
            input.readUnsignedByte());
        int shapeMapping = OpcodeTable.mapWrapping(
            input.readUnsignedByte());
        int angleMapping = OpcodeTable.mapWrapping(
            input.readUnsignedByte());
        int minVertex = OpcodeTable.mapFilter(
            input.readUnsignedByte());
        int maxVertex = OpcodeTable.mapFilter(
            input.readUnsignedByte());

        obj.setMaterial(texture);
        obj.setOffset(shapeMapping, angleMapping);
        obj.setColor(minVertex,
            maxVertex, TexturedShape.getDefaultBlue());
        obj.setAlpha(baseMapping);
        obj.setColorMask(lineColor);
    }

    /**
     * Header bytes give the component size (1 means 8-bit, anything else 16-bit), the component
     * count and the encoding, followed by an unsigned-short vertex count (0 to 65535). arraySize
     * is at most 65535 × 255, which fits an int.
     */
    protected void loadVertexArray(VertexArray obj, DataInput input) throws IOException
    {
        int uncompressedSize = input.readUnsignedByte();
        int numComponents = input.readUnsignedByte();
        int decode = input.readUnsignedByte();
        int numVertices = input.readUnsignedShort();

        int arraySize = numVertices * numComponents;

        if (uncompressedSize == 1) // 8-bit?
        {
            byte[] src_data = DataReader.readBytes(input, arraySize);

            // Delta decoding: each component adds to the same component of the previous vertex.
            if (decode == 1)
            {
                // Example with 2 components: stored bytes 5, 3, 1, -2 decode to 5, 3, 6, 1. Sums
                // wrap within byte range because both the stored value and the running previous
                // value are narrowed to byte.
                byte[] previous = new byte[numComponents];
                int base = 0;

                for (int v = 0; v < numVertices; ++v)
                {
                    for (int c = 0; c < numComponents; ++c)
                    {
                        int index = base + c;
                        byte delta = src_data[index];
                        src_data[index] = (byte) (previous[c] + delta);
                        previous[c] += delta;
                    }
                    base += numComponents;
                }
            }

            // Layout 0 marks byte storage and layout 1 marks short storage. The write call
            // receives the vertex count, not the element count.
            obj.setLayout(0, numComponents, numVertices);
            obj.writeBytes(0, src_data, 0,
                numVertices);
        }
        else // 16-bit
        {
            short[] src_data = DataReader.readShorts(input, arraySize);

            // Delta decoding: each component adds to the same component of the previous vertex.
            if (decode == 1)
            {
                // This is the same per-component running sum as the 8-bit branch, with sums
                // wrapping within short range.
                short[] previous = new short[numComponents];
                int base = 0;

                for (int v = 0; v < numVertices; ++v)
                {
                    for (int c = 0; c < numComponents; ++c)
                    {
                        int index = base + c;
                        short delta = src_data[index];
                        src_data[index] = (short) (previous[c] + delta);
                        previous[c] += delta;
                    }
                    base += numComponents;
                }
            }

            obj.setLayout(1, numComponents, numVertices);
            obj.writeShorts(0, src_data, 0,
                numVertices);
        }
    }

    protected void loadTextureCoords(VertexBuffer obj, DataInput input) throws IOException
    {
        // Reads a default ARGB color, then a position array reference with a three-float bias and
        // a scale.
        obj.setColor(
            Pixels.readArgb(input));

        // Read vertex array and scale params.
        VertexArray posArray = (VertexArray)
            readObjectReference(input);
        float[] bias = DataReader.readFloats(input, 3);
        float scaleW = input.readFloat();

        // Scale up when texture transforms are not supported.
        float scale = !this.context2.getSettings().getBoolean("supportTextureTransform")
            ? scaleW * 32767.0F : scaleW;

        // When the supportTextureTransform setting is false, the position scale is multiplied by
        // 32767 (0.5 becomes 16383.5). The texture-coordinate scales read below are never
        // multiplied.
        obj.addAttribute(1, posArray);
        textureTransform.setUniformScale2(scale);
        textureTransform.setTranslation(bias[0], bias[1], bias[2]);
        obj.setIndices(textureTransform);

        // Read the next two arrays.
        obj.addAttribute(2, (VertexArray)
            readObjectReference(input));
        // The next two references fill attribute slots 2 and 3 as read, nulls included.
        obj.addAttribute(3, (VertexArray)
            readObjectReference(input));

        // Get number of texture coord infos.
        final int count = input.readInt();

        // Each texture-coordinate entry is an array reference, a three-float bias and a scale. The
        // array goes to indexed slot i of attribute 5, and its transform goes to buffer i through
        // the shared scratch transform.
        for (int i = 0; i < count; ++i)
        {
            VertexArray texCoords = (VertexArray)
                readObjectReference(input);

            // Read texture bias and scale factors.
            float[] texBias = DataReader.readFloats(input, 3);
            float texScale = input.readFloat();

            obj.setAttribute(5, i, texCoords);

            textureTransform.setUniformScale2(texScale);
            textureTransform.setTranslation(texBias[0], texBias[1], texBias[2]);
            obj.setBuffer(i, textureTransform);
        }
    }

    /**
     * Reads a camera reference and then a background reference; either may be null when its index
     * is zero.
     */
    protected void loadCameraNode(GroupNode obj, DataInput input) throws IOException
    {
        Camera camera = (Camera)
            readObjectReference(input);
        ShapeNode background = (ShapeNode)
            readObjectReference(input);

        obj.setCamera(camera);
        obj.setBody(background);
    }

    /**
     * Index zero yields null without calling getObjectAt. Any other value is passed to getObjectAt
     * as is, so range handling belongs to that method.
     */
    protected Object readObjectReference(DataInput input) throws IOException
    {
        final int objIndex = input.readInt();

        return (objIndex == 0) ? null : getObjectAt(objIndex);
    }

    /**
     * DirtyFlags.prepare sees the whole list, including a leading ShapeNode, before that entry is
     * removed. Only index 0 is checked, so a ShapeNode in any later position stays in the result.
     */
    @Override
    protected Object extractResult(EntityList retList)
    {
        DirtyFlags.prepare(retList);

        // There may be a default background in the section
        // do not include it in the array.
        if (retList.getAt(0) instanceof ShapeNode)
            retList.removeAt(0);

        return retList.toArray(new Node[retList.size()]);
    }

    /**
     * Dispatches a tag to the load method that expects the object's class, casting the object to
     * that type. The position of the default label does not affect matching, so tags 420, 416, 450
     * and 451 still reach their own cases below it. Unknown tags read nothing and return the
     * object unchanged.
     */
    @Override
    public Object convertItem(int tag,
        Object object,
        DataInput data) throws IOException
    {
        switch(tag)
        {
        case 1:
            // For Node3D, SortGroup and CountedNode objects, this tag reads nothing here.
            if (!(object instanceof Node3D) &&
                !(object instanceof SortGroup) &&
                !(object instanceof CountedNode)) {
                loadBaseEntity((Node) object, data);
            }
            break;

        case 13:
            loadGroup((SortGroup) object, data);
            break;

        case 102:
            loadImage2D((PixelBuffer) object, data);
            break;

        case 200:
            loadVertexBuffer((VertexBufferObject) object, data);
            break;

        case 201:
            loadKeyframeSequence((KeyframeSequence) object, data);
            break;

        case 1000:
            loadHeader((TagRecord) object, data);
            break;

        default:
                switch(tag)
                {
                case 202:
                    loadAnimationTrack((Transformable) object, data);
                    break;

                case 400:
                    loadSkinnedMesh((MorphMesh) object, data);
                    break;

                case 401:
                    loadMesh((ClippedSprite) object, data);
                    break;

                case 402:
                    loadTransform((Camera) object, data);
                    break;

                case 403:
                    loadCamera((Transform2D) object, data);
                    break;

                case 404:
                    loadLight((TexturedShape) object, data);
                    break;

                case 405:
                    loadVertexArray((VertexArray) object, data);
                    break;

                case 406:
                    loadTextureCoords((VertexBuffer) object, data);
                    break;

                case 407:
                    loadTriangleStripArray((DrawPrimitiveNode) object, data);
                    break;

                case 408:
                    loadFog((Fog) object, data);
                    break;

                case 409:
                    loadCompositingMode((CompositingMode) object, data);
                    break;

                case 410:
                    loadPolygonMode((Light) object, data);
                    break;

                case 411:
                    loadMaterial((PolygonMode) object, data);
                    break;

                case 412:
                case 413:
                case 414:
                        switch(tag)
                        {
                        case 412:
                            loadAppearance((Appearance) object, data);
                            break;

                        case 413:
                            loadSprite((ShapeNode) object, data);
                            break;

                        case 414:
                            loadSkinnedMeshBones((SkinnedMesh) object, data);
                            break;
                        }
                    break;
                }
            break;


        case 420:
            loadCameraNode((GroupNode) object, data);
            break;

        case 416:
            {
                // A null object or any object that is not a CompositeTransform is loaded into the
                // shared defaultNode. A copy is returned only when the object was null and the
                // result is not identity. A non-null object of another type is returned unchanged.
                CompositeTransform transformable =
                    (object instanceof CompositeTransform) ? (CompositeTransform) object : EntityLoaderM3G.defaultNode;

                loadTransformable(transformable, data);

                if ((object == null) && !transformable.isIdentity()) {
                    object = transformable.copy();
                }
            }
            break;

        case 450:
            loadObject3D((Node) object, data);
            break;

        case 451:
            loadTexture((Node3D) object, data);
            break;
        }

        return object;
    }

    /**
     * Reads a tag byte and then an int that is not used. Tag 0 builds the header record and is
     * allowed only as the first object of a section. Tag 255 fetches an external resource. Every
     * other tag is mapped to a type and created by the matching factory.
     */
    @Override
    protected Object readItem(DataInput input,
        int sectionCount) throws IOException
    {
        final int tag = input.readUnsignedByte();
        input.readInt();

        ObjectFactory oWorld = getWorld();

        Node obj;
        boolean set2 = true;

        switch(tag)
        {
        case 0:
            if (sectionCount != 0) {
                throw new IllegalStateException("EntityLoaderM3G.loadEntity(): Header must be first object in section!");
            }

            obj = new TagRecord();
            break;

        case 255:
            {
                // Read name of external resource.
                String rel_path = Strings.readCString(input);

                // Build absolute URI.
                String abs_path = PreferenceKeys.resolve(peekKey(), rel_path);
                // The resource path is resolved against peekKey before its type is looked up and
                // the resource fetched.
                int resType = getContext().findResourceType(abs_path);
                Object data = fetch(abs_path, resType);

                // Check resource type.
                if (resType == 2) {
                    // A type-2 resource is used as a Texture and set2 is cleared so readFrom is
                    // skipped. Any other type is read as a node array, and its first element still
                    // goes through readFrom.
                    obj = (Texture) data;
                    set2 = false;
                }
                else {
                    obj = ((Node[]) data)[0];
                }
            }
            break;

        default:
            {
                int type = OpcodeTable.mapObjectType(tag);

                switch(type)
                {
                case 200:
                case 201:
                case 202:
                    obj = EntityFactory.create(type);

                    // Objects created for mapped types 200 to 202 are registered with the world
                    // handler here. Images are registered inside createImage.
                    addObjectToSection(obj);
                    break;

                case 102:
                    obj = createImage();
                    break;

                default:
                    obj = (Node)
                        oWorld
                            .createSimpleObject(type);
                    break;
                }
            }
        }

        if ((obj != null) && set2)
        {
            // Deserialize object and any subobjects contained within it.
            obj.readFrom(input, this);

            // This compares the raw tag byte, not the mapped type, and appends morph data after
            // the object's own fields.
            if (tag == 15) {
                loadMesh((MorphMesh) obj, input);
            }
        }

        return obj;
    }

    @Override
    protected void readItems(DataInput reader,
        EntityList objectsList) throws IOException
    {
        // Sections are read until the stream reports no available bytes. A null section result is
        // skipped rather than added.
        while (((InputStream) reader).available() > 0)
        {
            Object[] sectionObjects = readSection(reader);

            if (sectionObjects != null) {
                objectsList.addAll(sectionObjects);
            }
        }
    }

    @Override
    protected void readHeader(DataInput reader) throws IOException
    {
        DataReader.verifySignature(reader, EntityLoaderM3G.fileSignature);
    }

    /**
     * Reads start weight, end weight, start index, frame count, duration and sample frequency, in
     * that order. The start weight goes to setSpeed, the end weight to setWeight, and the
     * frequency is used by both setSpeed and setPosition.
     */
    protected void loadKeyframeSequence(KeyframeSequence obj, DataInput input) throws IOException
    {
        float startWeight = input.readFloat();
        float endWeight = input.readFloat();

        int startIndex = input.readInt();
        int numFrames = input.readInt();

        float duration = input.readFloat();
        int sampleFrequency = input.readInt();

        obj.setWeight(endWeight);
        obj.setActiveInterval(startIndex, numFrames);
        obj.setSpeed(startWeight, sampleFrequency);
        obj.setPosition(duration, sampleFrequency);
    }

    /**
     * Reads two mapped mode bytes, a frame datatype byte and five ints. The counts are rejected
     * when negative, or when numElemsPerFrame exceeds Integer.MAX_VALUE / numKeyframes, which
     * guarantees the value array size fits an int. For example, 1000 keyframes allow up to 2147483
     * elements per frame.
     */
    protected void loadVertexBuffer(VertexBufferObject obj, DataInput input) throws IOException
    {
        int decodingBaseType = OpcodeTable.mapInterpolation(
            input.readUnsignedByte());
        int weightSize = OpcodeTable.mapRepeatMode(
            input.readUnsignedByte());
        int frameDatatype = input.readUnsignedByte();

        int duration = input.readInt();
        int validRangeFirst = input.readInt();
        int validRangeLast = input.readInt();
        int numElemsPerFrame = input.readInt();
        int numKeyframes = input.readInt();

        if ((numKeyframes < 0) || (numElemsPerFrame < 0)
            || ((numKeyframes > 0) && (numElemsPerFrame > Integer.MAX_VALUE / numKeyframes))) {
            throw new IOException("EntityLoaderM3G.loadVertexBuffer(): Invalid keyframe counts: "
                + numKeyframes + " x " + numElemsPerFrame);
        }

        obj.setSize(numKeyframes, numElemsPerFrame);
        obj.setDecodingBaseType(decodingBaseType);
        obj.setWeightSize(weightSize);
        obj.setDuration(duration);

        int[] keyframeTimes = new int[numKeyframes];
        float[] keyframeValues = new float[numElemsPerFrame * numKeyframes];

        // Datatype 0 stores each keyframe as an int time followed by raw floats.
        if (frameDatatype == 0) // uncompressed floats?
        {
            int src_index = 0;

            for (int i = 0; i < numKeyframes; ++i)
            {
                keyframeTimes[i] = input.readInt(); // time

                for (int j = 0; j < numElemsPerFrame; ++j) {
                    keyframeValues[src_index++] = input.readFloat();
                }
            }
        }
        else
        {
            // For the quantized datatypes, each element is init + value / max × delta. For
            // example, with init 10 and delta 2, byte 0 gives 10, byte 255 gives 12, and 16-bit
            // value 65535 gives 12.
            float[] initVertex =
                DataReader.readFloats(input, numElemsPerFrame);
            float[] deltaVertex =
                DataReader.readFloats(input, numElemsPerFrame);

            if (frameDatatype == 1) // byte encoding?
            {
                int src_index = 0;

                for (int i = 0; i < numKeyframes; ++i)
                {
                    keyframeTimes[i] = input.readInt(); // time

                    for (int j = 0; j < numElemsPerFrame; ++j)
                    {
                        int value = input.readUnsignedByte();
                        keyframeValues[src_index++] =
                            value / 255.0F * deltaVertex[j] + initVertex[j];
                    }
                }
            }
            else if (frameDatatype == 2) // 2-byte encoding?
            {
                int src_index = 0;

                for (int i = 0; i < numKeyframes; ++i)
                {
                    keyframeTimes[i] = input.readInt(); // time

                    for (int j = 0; j < numElemsPerFrame; ++j)
                    {
                        int value = input.readUnsignedShort();
                        keyframeValues[src_index++] =
                            value / 65535.0F * deltaVertex[j] + initVertex[j];
                    }
                }
            }
        }

        // Keyframes are set before the valid range, so the range is applied once the data is in
        // place.
        obj.setKeyframes(
            keyframeTimes,
            keyframeValues);
        obj.setValidRange(validRangeFirst, validRangeLast);
    }
}
