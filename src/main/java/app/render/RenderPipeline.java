package app.render;

import app.arrays.ArrayFactory;
import app.buffer.RenderBuffer;
import app.util.ArrayUtil;
import app.game.GameContext;
import app.geom.StyleIds;
import app.geometry.BoundingBox;
import app.graphics.Settings2;
import app.graphics.TwoColorNode;
import app.render2.StyledNode;
import app.scene2.BoxMesh;
import app.scene2.GroupNode;
import app.scene2.RibbonMesh;
import app.scene2.ShapeNode;
import app.scene3.SceneNode;
import app.util.ObjectFactory;
import app.util.ProcessorUtil;
import gui.element.ImageLoaderBase;
import gui.element.Texture;
import render.MaskedLayer;
import render.OutlineShape;
import render.PolylineShape;
import render.QuadShape;
import render.SpriteMesh;
import render.StrokeLayer;
import render.StrokedShape;
import render.TexturedLayer;
import render.TransformElement;

/**
 * The RenderPipeline is the programmatic interface used to create and configure render objects.
 *
 * @see ClippedSprite
 * @see Transform2D
 * @see Camera
 * @see DrawPrimitiveNode
 * @see MorphMesh
 * @see TransformElement
 * @see VertexArray
 * @see VertexBuffer
 */
public abstract class RenderPipeline extends ImageLoaderBase
{

	/**
	 * Default renderer associated with the pipeline.
	 */
	SurfaceRenderer renderer;

	/////////////////////////////////////
	// Buffers selected by selectBuffer
	/////////////////////////////////////

	/**
	 * Buffer created with no flags.
	 */
	private ParentElement baseBuffer;

	/**
	 * Buffer created with the reset flag.
	 */
	private ParentElement altBuffer;

	/**
	 * Buffer created with the configure flag.
	 */
	private ParentElement secondaryBuffer;

	/**
	 * Buffer created with the reset and configure flags.
	 */
	private ParentElement pairedBuffer;

	/** Visitor that every registered buffer is passed to. */
	private ElementVisitor bufferPool;

	/**
	 * Create a new RenderPipeline instance from the given game state.
	 *
	 * @param state The game state object.
	 */
	public RenderPipeline(GameContext state)
	{
		// attachSettings is where the renderer and the four selectable buffers get set up; the
		// constructor only passes the state up.
		super(state);
	}

	/**
	 * <p>
	 * Attach a default renderer to use when performing certain operations.
	 * </p>
	 *
	 * @param renderer The default renderer to use for certain operations.
	 */
	@Override
	protected void attachSettings(Settings2 renderer)
	{
		super.attachSettings(renderer);

		// The settings object must be a SurfaceRenderer, or this cast throws. It has to be stored
		// before the buffers below are made, because createBuffer with bit 8 calls
		// isAlphaPremultiplied, which reads this field.
		this.renderer = (SurfaceRenderer) renderer;

		// The pool and the four buffers are made only on the first call. Later calls replace the
		// renderer but keep the existing buffers.
		if (bufferPool == null)
		{
			// Create the buffer pool
			bufferPool = (ElementVisitor) createSimpleObject(421);

			// Configured buffer
			secondaryBuffer = createBuffer(8);
			secondaryBuffer.clearFlag(16);
			registerBuffer(secondaryBuffer);

			// Plain buffer
			baseBuffer = createBuffer(0);
			baseBuffer.clearFlag(16);
			registerBuffer(baseBuffer);

			// Reset and configured buffer
			pairedBuffer = createBuffer(9);
			pairedBuffer.clearFlag(16);
			registerBuffer(pairedBuffer);

			// Reset buffer
			altBuffer = createBuffer(1);
			altBuffer.clearFlag(16);
			registerBuffer(altBuffer);
		}
	}

	/**
	 * <p>
	 * Create a empty texture from the given width and height. This is an overloaded loader
	 * method, adapting it to the supported formats of the current renderer.
	 * </p>
	 *
	 * @param width  The width of the texture.
	 * @param height The height of the texture.
	 * @return The empty texture.
	 */
	@Override
	public Texture createEmptyImage(int width, int height)
	{
		return getEffectiveState().createEmptyImage(width, height);
	}

	/**
	 * <p>
	 * Create a texture from the given data source. This is an overloaded loader
	 * method, adapting it to the supported formats of the current renderer.
	 * </p>
	 *
	 * @param data    The image data source.
	 * @param off     The offset to begin extraction.
	 * @param maxsize The data size limit.
	 * @return The loaded texture, or null if it cannot be loaded.
	 */
	@Override
	public Texture decodeImage(byte[] data, int off, int maxsize)
	{
		return getEffectiveState().decodeImage(data, off, maxsize);
	}

	/**
	 * <p>
	 * Create a texture from the given pixel array. This is an overloaded loader
	 * method, adapting it to the supported formats of the current renderer.
	 * </p>
	 *
	 * @param tile   The pixel data.
	 * @param width  The width of the image.
	 * @param height The height of the image.
	 * @return The loaded texture, or null if it cannot be loaded.
	 */
	@Override
	public Texture createImageFromPixels(int[] tile, int width, int height)
	{
		return getEffectiveState().createImageFromPixels(tile, width, height);
	}

	//////////////////////////////
	// Buffer methods.
	//////////////////////////////

	/**
	 * <p>
	 * Retrieve the registered buffer that was created with the given flags.
	 * </p>
	 *
	 * @param flags Bit 1 selects a reset buffer, bit 8 a configured buffer.
	 * @return The buffer with the given flags settings.
	 */
	public ParentElement selectBuffer(int flags)
	{
		// Only bits 1 and 8 are read. For example, flags 0x19 select the same buffer as 9. Before
		// attachSettings has run, every result is null.
		boolean transparent = (flags & 1) != 0;
		boolean transform = (flags & 8) != 0;

		if (transform)
		{
			// Buffers created with the configure flag
			return transparent ? pairedBuffer : secondaryBuffer;
		}
		else
		{
			// Buffers created without the configure flag
			return transparent ? altBuffer : baseBuffer;
		}
	}

	/**
	 * <p>
	 * Create the platform-specific implementation of a render object from the given SceneNode.
	 * </p>
	 *
	 * @param node The node to create the render object from.
	 * @return The StyledNode implementation for the node class.
	 */
	@Override
	protected StyledNode createClip(SceneNode node)
	{
		// Any node that is not a TwoColorNode gets no styled implementation, and getStyledNodeType
		// returns -1 for it.
		return (node instanceof TwoColorNode)
				? new StyledNode()
				: null;
	}

	/**
	 * <p>
	 * Retrieve the styled node type id for the given SceneNode.
	 * </p>
	 *
	 * @param node The node to look up.
	 * @return The type id, or -1 if the node has no styled implementation.
	 */
	@Override
	protected int getPriority(SceneNode node)
	{
		return (node instanceof TwoColorNode)
				? StyleIds.getId()
				: -1;
	}

	/**
	 * <p>
	 * Retrieve the game state to use as the basis for resource loading operations.
	 * </p>
	 *
	 * @return The game state to use for resource loading.
	 */
	public final ImageLoaderBase getEffectiveState()
	{
		// All three texture loaders above delegate to this loader rather than loading themselves.
		return getRenderer().getSourceLoader();
	}

	/**
	 * <p>
	 * Retrieve the default renderer to use for platform-independent operations.
	 * </p>
	 *
	 * @return The default renderer to use when performing certain operations.
	 */
	public final SurfaceRenderer getRenderer()
	{
		return renderer;
	}

	/**
	 * <p>
	 * Determine whether the alpha channel of textures is premultiplied internally, based on
	 * the platform settings of the default renderer.
	 * </p>
	 *
	 * @return true if the platform stores textures with a premultiplied alpha channel, otherwise false.
	 */
	public final boolean isAlphaPremultiplied()
	{
		// The renderer field is null until attachSettings assigns it, so calling this any earlier
		// throws.
		return getRenderer().isAlphaPremultiplyPreferred();
	}

	/**
	 * <p>
	 * Create a new RenderBuffer object.
	 * </p>
	 *
	 * @param flags Bit 1 resets the buffer, bit 8 configures it, bit 16 selects the extended configuration.
	 * @return The new RenderBuffer.
	 */
	public ParentElement createBuffer(int flags)
	{
		// Create the buffer.
		RenderBuffer buffer = (RenderBuffer) createSimpleObject(412);

		// Reset the buffer.
		if ((flags & 1) != 0)
		{
			buffer.getDelegate().reset();
		}

		// Configure the buffer.
		if ((flags & 8) != 0)
		{
			boolean alpha = isAlphaPremultiplied();

			// Bit 16 only matters together with bit 8. Flags 0x10 alone give an unconfigured
			// buffer, while 0x18 takes the configure(6, 0.01f, alpha) path.
			if ((flags & 0x10) != 0)
			{
				buffer.getDelegate().configure(6, 0.01f, alpha);
			}
			else
			{
				buffer.getDelegate().configureSimple(alpha);
			}
		}

		// Return the configured buffer.
		return buffer;
	}

	//////////////////////////////
	// Object factories.
	//////////////////////////////

	/**
	 * <p>
	 * Create a Camera view object.
	 * </p>
	 *
	 * @return A Camera object, or its stereo variant if stereo is enabled.
	 */
	public Camera createColorTarget()
	{
		// With stereo on, subid 1 makes createInstance build a DualSpriteNode, so the cast relies
		// on that class being a Camera.
		int dualCamera = (getRenderer().isStereoEnabled()) ? 1 : 0;
		return (Camera) createObject(402, dualCamera);
	}

	/**
	 * <p>
	 * Create an index buffer object as a DrawPrimitiveNode, used to draw vertices under the given
	 * index attributes and draw mode.
	 * </p>
	 *
	 * @param drawmode  The mode used to determine how the vertices are grouped.
	 * @param data The index buffer data.
	 * @param indices   The index elements.
	 * @return A DrawPrimitiveNode object used to define the drawable vertices.
	 */
	public DrawPrimitiveNode createIndexBuffer(int drawmode, Object data, short[] indices)
	{
		DrawPrimitiveNode draw = (DrawPrimitiveNode) createSimpleObject(407);
		draw.setPrimitiveType(drawmode);
		draw.setBuffer(data);
		// Indices are always written from element 0 of the node.
		draw.setVertices(0, indices);
		return draw;
	}

	/**
	 * <p>
	 * Create a vertex array of mode 4 with one component per element from the given data.
	 * </p>
	 *
	 * @param data  The source data.
	 * @param index The name of the array, or null.
	 * @return The new vertex array.
	 */
	public IndexBuffer2 createTexture(Object data, String index)
	{
		// Mode 4 makes createVertexArray use class id 422. With one component per element, the
		// element count equals the data length.
		return (IndexBuffer2) createVertexArrayOfCount(4, data, 1, index);
	}

	/**
	 * <p>
	 * Create a drawable source.
	 * </p>
	 *
	 * @param mode The mode of the source.
	 * @param data The source data.
	 * @return A new PolylineShape.
	 */
	public PolylineShape createDrawSource(int mode, int data)
	{
		return new PolylineShape(this, mode, data);
	}

	/**
	 * <p>
	 * Create a sampler.
	 * </p>
	 *
	 * @param mode The mode of the sampler.
	 * @param data The sampler data.
	 * @return A new SpriteMesh.
	 */
	public SpriteMesh createSampler(int mode, int data)
	{
		return new SpriteMesh(this, mode, data);
	}

	/**
	 * <p>
	 * Create a default sampler.
	 * </p>
	 *
	 * @return A SpriteMesh created with mode 1 and data 272.
	 */
	public SpriteMesh createDefaultSampler()
	{
		return createSampler(1, 272);
	}

	/**
	 * <p>
	 * Create a QuadBatch object.
	 * </p>
	 *
	 * @param mode   The mode used as the common template for all render objects in the batch.
	 * @return The QuadBatch object.
	 */
	public QuadBatch createUniformSet(int mode)
	{
		return new QuadBatch(this, mode);
	}

	/**
	 * <p>
	 * Create a TexturedShape bound to the given texture.
	 * </p>
	 *
	 * @param material The texture used for binding.
	 * @return The TexturedShape bound to the given texture.
	 */
	public TexturedShape createStateSet(Texture material)
	{
		TexturedShape state = (TexturedShape) createSimpleObject(404);
		state.setMaterial(material);
		return state;
	}

	/**
	 * <p>
	 * Create a vertex buffer.
	 * </p>
	 *
	 * @param renderMode The render mode to use.
	 * @return A VertexBuffer object used to define and process a drawable mesh.
	 */
	public VertexBuffer createMaterial(int renderMode)
	{
		// The boxed mode is the args value that case 406 of createInstance passes to the
		// VertexBuffer constructor.
		return (VertexBuffer) createObjectOfType(406, new Integer(renderMode));
	}

	/**
	 * <p>
	 * Create a new VertexBuffer from a list of vertex arrays.
	 * </p>
	 *
	 * @param positions     The position vertex array.
	 * @param normals       The normal vertex array.
	 * @param colors        The color vertex array.
	 * @param textureAttrib The texture attribute vertex arrays.
	 * @param mode          The drawing mode for the vertex buffer.
	 * @return A VertexBuffer using the given vertex arrays.
	 */
	public VertexBuffer createMaterialWithBindings(VertexArray positions,
												   VertexArray normals, VertexArray colors,
												   VertexArray[] textureAttrib,
												   int mode)
	{
		VertexBuffer buffer = createMaterial(mode);

		// Positions are always added, with no null check. Normals, colors and each texture entry
		// are optional.
		buffer.addAttribute(1, positions);
		if (normals != null)
		{
			buffer.addAttribute(2, normals);
		}
		if (colors != null)
		{
			buffer.addAttribute(3, colors);
		}
		if (textureAttrib != null)
		{
			for (int i = 0; i < textureAttrib.length; i++)
			{
				VertexArray info = textureAttrib[i];
				if (info != null)
				{
					// The slot is the array index, so null entries leave gaps. For example, {null,
					// uv} binds uv to slot 1.
					buffer.setAttribute(5, i, info);
				}
			}
		}

		return buffer;
	}

	/**
	 * <p>
	 * Create a new Mesh instance.
	 * </p>
	 *
	 * @param type 0 for an empty mesh, 1 for cube edges, 2 for a cylinder, 3 for a sphere.
	 * @return A Mesh object, or null for an unknown type.
	 */
	public MorphMesh createMesh(int type)
	{
		MorphMesh mesh;
		switch (type)
		{
			case 0:
			{
				mesh = (MorphMesh) createSimpleObject(400);
				break;
			}
			case 1:
			{
				// CUBE_VERTICES holds 8 corners at index 4x + 2y + z, e.g. (1,1,0) is index 6.
				// CUBE_EDGES holds 12 index pairs, which makes 24 indices drawn in mode 1.
				mesh = createMeshFromArrays(CUBE_VERTICES, null, null, 1,
						CUBE_EDGES, null);
				break;
			}
			case 2:
			{
				Mesh data = Mesh.createCylinder(this, 1.0f, 0.5f, 16, 0, true);
				mesh = createMeshFrom(data);
				break;
			}
			case 3:
			{
				Mesh data = Mesh.createSphereDefaultRings(this, 0.5f, 16, 0, true, false, 0.0f);
				mesh = createMeshFrom(data);
				break;
			}
			default:
			{
				// An unknown type yields null rather than an exception.
				return null;
			}
		}
		return mesh;
	}

	/**
	 * Corner vertices of a unit cube with one corner at the origin.
	 */
	private static final float[] CUBE_VERTICES =
			{
					// x = 0
					0.0f, 0.0f, 0.0f,
					0.0f, 0.0f, 1.0f,
					0.0f, 1.0f, 0.0f,
					0.0f, 1.0f, 1.0f,
					// x = 1
					1.0f, 0.0f, 0.0f,
					1.0f, 0.0f, 1.0f,
					1.0f, 1.0f, 0.0f,
					1.0f, 1.0f, 1.0f
			};

	/**
	 * Edges of the unit cube, as index pairs into CUBE_VERTICES.
	 */
	private static final short[] CUBE_EDGES =
			{
					// x = 0 face
					0, 1,
					1, 3,
					3, 2,
					2, 0,

					// x = 1 face
					4, 5,
					5, 7,
					7, 6,
					6, 4,

					// edges along x
					0, 4,
					1, 5,
					2, 6,
					3, 7
			};

	/**
	 * <p>
	 * Create an individual mesh object ready for rendering.
	 * </p>
	 *
	 * @param source The mesh data.
	 * @return A Mesh object used to render the given data.
	 */
	public MorphMesh createMeshFrom(Mesh source)
	{
		MorphMesh draw = (MorphMesh) createSimpleObject(400);
		draw.applyParameters(source);
		return draw;
	}

	/**
	 * <p>
	 * Create an individual mesh object ready for rendering.
	 * </p>
	 *
	 * @param buffer    The vertex buffer.
	 * @param draw      The primitive node.
	 * @param transform The buffer element.
	 * @return A Mesh object used to render a single vertex buffer.
	 */
	public MorphMesh createMeshFromBuffers(VertexBuffer buffer, DrawPrimitiveNode draw, ParentElement transform)
	{
		MorphMesh mesh = (MorphMesh) createSimpleObject(400);
		mesh.setSingleTarget(buffer, draw, transform);
		return mesh;
	}

	/**
	 * <p>
	 * Create an individual mesh object ready for rendering.
	 * </p>
	 *
	 * @param locs    The vertex positions.
	 * @param normals The vertex normals.
	 * @param colors  The vertex colors.
	 * @param mode    The mode used to determine how the vertices are grouped.
	 * @param index   The index elements.
	 * @param texture The texture to use.
	 * @return A Mesh object used to prepare a drawable mesh from the mesh data.
	 */
	public MorphMesh createMeshFromArrays(Object locs, Object normals, Object colors,
										  int mode, short[] index, Texture texture)
	{
		Mesh data = Mesh.createFromVertices(this, locs, normals, colors, mode, index, texture);
		return createMeshFrom(data);
	}

	/**
	 * <p>
	 * Create and build a BoxMesh object.
	 * </p>
	 *
	 * @param type       The type of box to create.
	 * @param width      The width of the box.
	 * @param height     The height of the box.
	 * @param material   The Texture used to bind all vertices.
	 * @param orthovalue An extra parameter used for types other than 1.
	 * @return The BoxMesh object.
	 */
	public BoxMesh createPrimitive(int type, float width, float height,
								   Texture material, float orthovalue)
	{
		// The type becomes the subid, which case 430 of createInstance hands to the BoxMesh
		// constructor.
		BoxMesh box = (BoxMesh) createObject(430, type);

		// Type 1 is built from bounds, other types from the sizes.
		if (type == 1)
		{
			// Type 1 ignores orthovalue. x and z span plus or minus height, and y spans plus or
			// minus width / 2. For example, width 2 and height 3 give (-3,-1,-3) to (3,1,3).
			float halfwidth = width / 2.0f;
			BoundingBox box2 = new BoundingBox(-height, -halfwidth, -height,
					height, halfwidth, height);
			box.buildTexturedBox(box2, material);
		}
		else
		{
			box.buildRoundedBox(width, height, material, orthovalue);
		}

		return box;
	}

	/**
	 * <p>
	 * Create a ClippedSprite for the given source and clip shape.
	 * </p>
	 *
	 * @param cacheTex Whether to scale to the source.
	 * @param node     The source texture.
	 * @param xform    The clip shape.
	 * @return The configured ClippedSprite.
	 */
	public ClippedSprite createEffect(boolean cacheTex, Texture node,
									  ParentElement xform)
	{
		// Create the ClippedSprite instance.
		ClippedSprite s = (ClippedSprite) createObjectOfType(401, xform);

		// Configure the ClippedSprite.
		s.setClipShape(xform);
		s.setScaleToSource(cacheTex);
		s.setSource(node);

		return s;
	}

	/**
	 * <p>
	 * Create a CachedStateNode object.
	 * </p>
	 *
	 * @param texture The texture object to draw to screen.
	 * @param x       The x-coordinate position of the node.
	 * @param y       The y-coordinate position of the node.
	 * @param width   The width of the node.
	 * @param height  The height of the node.
	 * @param rot     The rotation value of the node.
	 * @param flipy   true to render the node flipped.
	 * @return A node using the given data.
	 */
	CachedStateNode createSurface(Texture texture, int x, int y, int width, int height, int rot, boolean flipy)
	{
		// The node is not added to any surface list here. findOrCreateSurface calls addSurface
		// right after this.
		CachedStateNode node = (CachedStateNode) createSimpleObject(415);
		node.setSource(texture);
		node.setAnchor(x, y);
		node.setSizeCodes(width, height, rot);
		node.setFlipped(flipy);
		return node;
	}

	/**
	 * <p>
	 * Create a VertexArray. The VertexArray is empty until the data is written.
	 * </p>
	 *
	 * @param mode          The mode of the array; mode 4 creates an index array.
	 * @param datatype      The data format used for storing the values in the buffer.
	 * @param components    The components in an element.
	 * @param numberOfItems The number of items in the buffer.
	 * @param id            The name of the array, or null.
	 * @return The VertexArray object.
	 */
	public VertexArray createVertexArray(int mode, int datatype, int components, int numberOfItems, String id)
	{
		// Index arrays (mode 4) use class id 422, all other modes 405.
		int code = (mode == 4) ? 422 : 405;
		VertexArray info = (VertexArray) createSimpleObject(code);
		// The requested type may be replaced by one that the renderer's mode table lists for this
		// mode, so the stored type can differ from the argument.
		datatype = getRenderer().resolveMode(mode, datatype);

		// Set the name.
		if (id != null)
		{
			info.setName(id);
		}

		// Set the vertex buffer components and length.
		info.setLayout(datatype, components, numberOfItems);

		// Set the VertexArray mode.
		info.setMode(mode);

		// Return the VertexArray.
		return info;
	}

	/**
	 * <p>
	 * Create a VertexArray from an array of data.
	 * </p>
	 *
	 * @param mode          The mode of the array.
	 * @param src           The source data.
	 * @param size          The size of each component.
	 * @param numberOfItems The number of items in the buffer.
	 * @param id            The name of the array, or null.
	 * @return The VertexArray used to store the attributes.
	 */
	public VertexArray createVertexArrayFromData(int mode, Object src, int size, int numberOfItems, String id)
	{
		int format = ArrayFactory.typeOf(src);
		VertexArray arr = createVertexArray(mode, format, size, numberOfItems, id);
		// The source type comes from the Java array itself. writeData converts it if its category
		// differs from the resolved type.
		arr.writeData(0, src, 0, numberOfItems, format);
		return arr;
	}

	/**
	 * <p>
	 * Create a VertexArray from an array of data, deriving the element count from the data length.
	 * </p>
	 *
	 * @param drawmode  The mode of the array.
	 * @param data      The source data.
	 * @param vertices  The component size.
	 * @param id        The name of the array, or null.
	 * @return The VertexArray used to store the data.
	 */
	public final VertexArray createVertexArrayOfCount(int drawmode, Object data, int vertices, String id)
	{
		// Integer division drops a trailing partial element: 10 values with 3 components give 3
		// elements, and the last value is not written. A component size of 0 throws
		// ArithmeticException.
		int numElements = ArrayUtil.lengthOf(data) / vertices;
		return createVertexArrayFromData(drawmode, data, vertices, numElements, id);
	}

	//////////////////////////////
	// Node methods.
	//////////////////////////////

	/**
	 * <p>
	 * Register a buffer with the buffer pool.
	 * </p>
	 *
	 * @param buffer The buffer.
	 */
	public void registerBuffer(ParentElement buffer)
	{
		// bufferPool is null until attachSettings has run, so registering earlier throws.
		bufferPool.visitElement(buffer);
	}

	/**
	 * <p>
	 * Pass an array of Node3D objects to the buffer pool.
	 * </p>
	 *
	 * @param objs The Node3Ds to process.
	 */
	public void bindBuffers(Node3D[] objs)
	{
		ProcessorUtil.processAll(objs, bufferPool);
	}

	/**
	 * <p>
	 * Create an instance of the object with the given class id.
	 * </p>
	 *
	 * @param classid The class id to create the instance of.
	 * @param subid   The variant id for the instance.
	 * @param args    The creation arguments.
	 * @return The object for the given class ID and variant ID.
	 */
	@Override
	protected Object createInstance(int classid, int subid, Object args)
	{
		Object obj;
		switch (classid)
		{
			case 13:
			{
				obj = new SortGroup(this);
				break;
			}
			case 105:
			{
				obj = new Transform2D(this);
				break;
			}
			case 417:
			{
				obj = new MorphPrimitive(this);
				break;
			}
			case 111:
			{
				// The int read from args picks the class. Values with bit 2 set, such as 3 or 6,
				// build a StrokedShape; others, such as 1, build a MaskedLayer.
				int type = ObjectFactory.getIntValue(args, 0, 1);
				obj = (type & 2) != 0
						? new StrokedShape(this, classid, subid, type)
						: new MaskedLayer(this, classid, subid, type);
				break;
			}
			case 112:
			{
				obj = new StrokeLayer(this, classid, subid, ObjectFactory.getIntValue(args, 0, 1));
				break;
			}
			case 113:
			{
				obj = new OutlineShape(this, classid, subid, ObjectFactory.getIntValue(args, 0, 1));
				break;
			}
			case 114:
			{
				obj = new QuadShape(this, classid, subid, ObjectFactory.getIntValue(args, 0, 1));
				break;
			}
			case 116:
			{
				obj = new TexturedLayer(this, classid, subid, ObjectFactory.getIntValue(args, 0, 1));
				break;
			}
			case 117:
			{
				obj = new TransformElement(this, ObjectFactory.getIntValue(args, 0, 1));
				break;
			}
			case 400:
			{
				obj = new MorphMesh(this, classid, subid, 0);
				break;
			}
			case 401:
			{
				obj = new ClippedSprite(this);
				break;
			}
			case 402:
			{
				// Only subid 1 gives the stereo variant; any other subid gives a plain Camera.
				obj = (subid == 1) ? new DualSpriteNode(this) : new Camera(this);
				break;
			}
			case 403:
			{
				obj = new Transform2D(this);
				break;
			}
			case 404:
			{
				obj = new TexturedShape(this);
				break;
			}
			case 406:
			{
				obj = new VertexBuffer(this, ObjectFactory.getIntValue(args, 0, 0));
				break;
			}
			case 407:
			{
				obj = new DrawPrimitiveNode(this);
				break;
			}
			case 413:
			{
				obj = new ShapeNode(this);
				break;
			}
			case 414:
			{
				obj = new SkinnedMesh(this, classid, subid);
				break;
			}
			case 420:
			{
				obj = new GroupNode(this);
				break;
			}
			case 430:
			{
				obj = new BoxMesh(this, classid, subid);
				break;
			}
			case 432:
			{
				obj = new RibbonMesh(this, classid, subid);
				break;
			}
			default:
			{
				// Ids used in this class but not listed here, such as 405, 412, 415, 421 and 422,
				// are all created by the superclass.
				obj = super.createInstance(classid, subid, args);
				break;
			}
		}
		return obj;
	}

	/**
	 * Same as createSimpleObject.
	 */
	public final Object createElement(int classid)
	{
		return createSimpleObject(classid);
	}

	/**
	 * Same as getRenderer.
	 */
	public final SurfaceRenderer getDevice()
	{
		return renderer;
	}

	/**
	 * Same as getRenderer.
	 */
	public final SurfaceRenderer getDisplay()
	{
		return renderer;
	}
}
