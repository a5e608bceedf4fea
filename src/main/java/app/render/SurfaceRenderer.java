package app.render;

import app.arrays.ArrayFactory;
import app.bits.BitUtil;
import app.util.ArrayUtil;
import app.collection.EntityList;
import app.config.AppConfig;
import app.util.ObjectFactory;
import app.game.GameContext;
import app.graphics.DrawContext;
import app.graphics.Pixels;
import app.graphics.Renderable;
import app.graphics.SpriteLayer;
import app.graphics.StereoModes;
import gui.element.ImageLoaderBase;
import gui.element.ImageSourceFactory;
import gui.element.Texture;
import input.InputManager;

/**
 * <p>
 * Renderer used to configure and run common operations on the rendering context. It keeps a list
 * of cached surfaces, the supported formats per mode and the configuration defaults.
 * </p>
 *
 * @see RenderContext
 */
public abstract class SurfaceRenderer extends ImageSourceFactory implements Capabilities
{
	/**
	 * The loader returned by getSourceLoader.
	 */
	protected final ImageLoaderBase parentState;
	/**
	 * The list of surfaces currently associated with the renderer.
	 */
	private EntityList surfaceList = new EntityList();
	/**
	 * The id assigned to the next added surface.
	 */
	private int nextSurfaceId = 1000;
	/**
	 * The supported formats per mode; the first entry of each row is the default.
	 */
	private final int[][] modeTable;
	/**
	 * The maximum allowed angle.
	 */
	private float maxAngle = 1.5707964F;
	/**
	 * True to mark all surfaces dirty after the next render, otherwise false.
	 */
	private boolean needsRefresh;
	/**
	 * The number of states.
	 */
	private int stateCount = 0;
	/**
	 * The cache of state values.
	 */
	private ViewState textureCache;
	/**
	 * The model built on the state cache.
	 */
	private final ProjectionModel textureBinder;

	/**
	 * Create a new Renderer with the given game state as its basis.
	 */
	protected SurfaceRenderer(GameContext state, ImageLoaderBase parent, RenderPipeline pipeline, int[][] modeTable)
	{
		super(state, pipeline);
		this.parentState = parent;
		this.modeTable = modeTable;

		// The cache must exist first, since the binder is built on it.
		textureCache = new ViewState(state.getDisplayState());
		textureBinder = new ProjectionModel(textureCache);
	}

	/**
	 * <p>
	 * Find a node in the list that matches the given texture and settings.
	 * </p>
	 *
	 * @param textures The list of nodes to search.
	 * @param texture  The Texture of the node.
	 * @param x        The x-coordinate position of the node.
	 * @param y        The y-coordinate position of the node.
	 * @param width    The width of the node.
	 * @param height   The height of the node.
	 * @param angle    The rotation value of the node.
	 * @param flipy    true if the node is flipped.
	 * @return The matching node, or null if there is none.
	 */
	private static CachedStateNode findSurface(EntityList textures, Texture texture,
											   int x, int y, int width, int height, int angle,
											   boolean flipy)
	{
		// The search is linear and the first match wins, so an earlier node shadows any later
		// equal one.
		int hash = textures.size();
		for (int i = 0; i < hash; i++)
		{
			CachedStateNode node = (CachedStateNode) textures.get(i);
			if (node.matches(texture, x, y, width, height, angle, flipy))
			{
				return node;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Add a node to the surface list if it is not already in it, and assign it an id.
	 * </p>
	 *
	 * @param node The node to add.
	 */
	protected final void addSurface(CachedStateNode node)
	{
		EntityList list = surfaceList;
		// The same node is never listed twice. Ids count up from 1000 and are not reused, so a
		// node that is removed and added again gets a new id.
		if (list.indexOf(node, 0) == -1)
		{
			list.add(node);
			node.setHash(nextSurfaceId++);
		}
	}

	/**
	 * <p>
	 * Remove a node from the surface list and clear its flag.
	 * </p>
	 *
	 * @param node The node to remove
	 */
	protected final void removeSurface(CachedStateNode node)
	{
		surfaceList.remove(node);
		// Removing also clears the dirty bit (32), so a dropped node keeps no pending dirty state.
		setSurfaceFlag(node, false);
	}

	/**
	 * <p>
	 * Remove each surface whose reference count is zero.
	 * </p>
	 */
	public void removeDeadSurfaces()
	{
		// The loop walks backwards so that removing an entry does not shift the entries still to
		// be visited.
		for (int i = getSurfaceCount() - 1; i >= 0; i--)
		{
			CachedStateNode node = getSurface(i);
			if (node.getRefCount() == 0)
			{
				removeSurface(node);
			}
		}
	}

	/**
	 * <p>
	 * Retrieve the maximum angle.
	 * </p>
	 *
	 * @return The maximum angle.
	 */
	public final float getMaxAngle()
	{
		return maxAngle;
	}

	/**
	 * <p>
	 * Map a format to its fallback format.
	 * </p>
	 *
	 * @param type The format to map.
	 * @return The fallback format.
	 */
	protected final int toInternalFormat(int type)
	{
		// 0 maps to 1, 128 to 129, 2 to 66, and every other format to 4.
		return (type == 0) ? 1 : (type == 128) ?
				129 : (type == 2) ? 66 :
				4;
	}

	/**
	 * <p>
	 * Convert colors to the configured vertex color format.
	 * </p>
	 *
	 * @param colors  The array of colors to convert.
	 * @param curMode The current color format.
	 * @return The converted colors.
	 */
	public Object convertColors(Object colors, int curMode)
	{
		int mode = getConfig().getInt("vertexColorFormat");
		return Pixels.convertArray(colors, curMode, mode);
	}

	/**
	 * <p>
	 * Retrieve the default format for the given mode.
	 * </p>
	 *
	 * @param index The index into the mode table.
	 * @return The default format.
	 */
	protected final int getDefaultMode(int index)
	{
		// The index must name an existing, non-empty row; otherwise this throws
		// ArrayIndexOutOfBoundsException.
		int[] modeTable = this.modeTable[index];
		return modeTable[0];
	}

	/**
	 * <p>
	 * Retrieve the pipeline associated with the current Renderer.
	 * </p>
	 *
	 * @return The rendering pipeline used by the renderer.
	 */
	public final RenderPipeline getPipeline()
	{
		return (RenderPipeline) getImageLoader();
	}

	/**
	 * The renderer's settings.
	 */
	@Override
	public final AppConfig getSettings()
	{
		return getConfig();
	}

	/**
	 * The loader given at construction.
	 */
	@Override
	public final ImageLoaderBase getImageFactory()
	{
		return parentState;
	}

	/**
	 * The pipeline, which makes the render objects.
	 */
	@Override
	public final ObjectFactory getWorld()
	{
		return getPipeline();
	}

	/**
	 * <p>
	 * Get the maximum number of lights.
	 * </p>
	 *
	 * @return The configured maximum number of lights.
	 */
	public final int getMaxLights()
	{
		return getConfig().getInt("maxLights");
	}

	/**
	 * <p>
	 * Return the number of texture units.
	 * </p>
	 *
	 * @return The configured number of texture units.
	 */
	public final int getMaxTextureUnits()
	{
		return getConfig().getInt("numTextureUnits");
	}

	/**
	 * <p>
	 * Retrieve the loader given at construction.
	 * </p>
	 *
	 * @return The image loader.
	 */
	public final ImageLoaderBase getSourceLoader()
	{
		return parentState;
	}

	/**
	 * <p>
	 * Retrieve the current number of surfaces.
	 * </p>
	 *
	 * @return The current number of surfaces.
	 */
	public final int getSurfaceCount()
	{
		return surfaceList.size();
	}

	/**
	 * <p>
	 * Get a supported format for the given mode, trying the requested format and its fallbacks
	 * before the mode's default.
	 * </p>
	 *
	 * @param setting The mode.
	 * @param format  The requested format.
	 * @return The supported format.
	 */
	public final int resolveMode(int setting, int format)
	{
		// Use the requested format if it is supported.
		if (supportsFormat(setting, format))
		{
			return format;
		}

		// Next, try the fallback format
		format = toInternalFormat(format);
		if (supportsFormat(setting, format))
		{
			return format;
		}

		// Then try the surface format.
		format = resolveSurfaceFormat(format);
		// -1 means there is no surface format, so it is never looked up in the table.
		if (format != -1 && supportsFormat(setting, format))
		{
			return format;
		}

		// Use the default format
		return getDefaultMode(setting);
	}


	/**
	 * <p>
	 * Retrieve the state count.
	 * </p>
	 *
	 * @return The state count.
	 */
	public final int getStateCount()
	{
		return stateCount;
	}

	/**
	 * <p>
	 * Retrieve the cache of state values.
	 * </p>
	 *
	 * @return The cache of state values.
	 */
	public final ViewState getTextureCache()
	{
		return textureCache;
	}

	/**
	 * <p>
	 * Retrieve the model built on the state cache.
	 * </p>
	 *
	 * @return The model built on the state cache.
	 */
	public final ProjectionModel getTextureBinder()
	{
		return textureBinder;
	}

	/**
	 * <p>
	 * Search for an existing surface using the given texture and creation properties, creating
	 * one if requested.
	 * </p>
	 *
	 * @param texture The Texture of the node.
	 * @param x       The x-coordinate position of the node.
	 * @param y       The y-coordinate position of the node.
	 * @param width   The width of the node.
	 * @param height  The height of the node.
	 * @param angle   The rotation value of the node.
	 * @param flipy   true if the node is flipped.
	 * @param mode    Bit 1 creates a missing node, bit 2 marks the node dirty.
	 * @return The node for the given parameters, or null if there is no match and none was created.
	 */
	public final CachedStateNode findOrCreateSurface(Texture texture, int x, int y,
															 int width, int height, int angle,
															 boolean flipy, int mode)
	{
		CachedStateNode obj = findSurface(surfaceList, texture, x, y, width, height, angle, flipy);
		// A node is created only when bit 1 is set. With bit 1 clear, a miss returns null.
		if (obj == null && BitUtil.hasFlag(mode, 1))
		{
			RenderPipeline pipeline = getPipeline();
			obj = pipeline.createSurface(texture, x, y, width, height, angle, flipy);
			addSurface(obj);
		}

		// Bit 2 marks a node dirty only when checkSourceChanged returns false. It applies to found
		// and newly made nodes alike.
		if (obj != null && !obj.checkSourceChanged())
		{
			// Mark the node dirty if requested.
			if (BitUtil.hasFlag(mode, 0x2))
			{
				setSurfaceFlag(obj, true);
			}
		}

		return obj;
	}

	/**
	 * <p>
	 * Retrieve the surface at the given index.
	 * </p>
	 *
	 * @param index The surface index.
	 * @return The surface at the given index.
	 */
	public final CachedStateNode getSurface(int index)
	{
		return (CachedStateNode) surfaceList.get(index);
	}

	/**
	 * <p>
	 * Map a format to a surface format.
	 * </p>
	 *
	 * @param type The format to map.
	 * @return The surface format, or -1 if there is none.
	 */
	protected final int resolveSurfaceFormat(int type)
	{
		// Formats accepted by isInternalFormat pass through unchanged. Otherwise 0 maps to 128, 1
		// to 129, and anything else has no surface format.
		return (ArrayFactory.isInternalFormat(type)) ? type :
				(type == 0) ? 128 :
						(type == 1) ? 129 :
								-1;
	}

	/**
	 * <p>
	 * Query whether premultiplied alpha is preferred for textures.
	 * </p>
	 *
	 * @return Whether premultiplied alpha is preferred for textures.
	 */
	public final boolean isAlphaPremultiplyPreferred()
	{
		return getConfig().getBoolean("tex2DAlphaPremultiplyPreferred");
	}

	/**
	 * <p>
	 * Determine whether the given format is listed for the given mode.
	 * </p>
	 *
	 * @param index  The index into the mode table.
	 * @param format The format to check.
	 * @return true if the format is supported, otherwise false.
	 */
	protected boolean supportsFormat(int index, int format)
	{
		int[] buffer = modeTable[index];
		return ArrayUtil.indexOfValue(buffer, format) != -1;
	}

	/**
	 * <p>
	 * Mark the node dirty.
	 * </p>
	 *
	 * @param node The node.
	 */
	public void markSurfaceDirty(CachedStateNode node)
	{
		setSurfaceFlag(node, true);
	}

	/**
	 * <p>
	 * Remove the node from the surface list if its use count is zero.
	 * </p>
	 *
	 * @param node The node to release.
	 */
	public void releaseIfUnused(CachedStateNode node)
	{
		// This checks the use count, while removeDeadSurfaces checks the reference count.
		if (node.getRefCount() == 0)
		{
			removeSurface(node);
		}
	}

	/**
	 * <p>
	 * Set the maximum angle.
	 * </p>
	 *
	 * @param angle The maximum angle.
	 */
	public final void setMaxAngle(float angle)
	{
		// Save the new angle.
		maxAngle = angle;
	}

	/**
	 * <p>
	 * Set or clear the dirty flag of the given node.
	 * </p>
	 *
	 * @param node The node.
	 * @param flag The dirty flag.
	 */
	protected void setSurfaceFlag(CachedStateNode node, boolean flag)
	{
		if (flag)
		{
			// Bit 32 is the surface dirty flag used by every method here.
			node.setFlag(32);
		}
		else
		{
			node.clearFlag(32);
		}
	}

	/**
	 * <p>
	 * Set the dirty state of all surfaces to the given value.
	 * </p>
	 *
	 * @param dirty The dirty state of each surface.
	 */
	protected void setAllSurfaceFlags(boolean dirty)
	{
		for (int i = 0, count = getSurfaceCount(); i < count; i++)
		{
			CachedStateNode node = getSurface(i);
			setSurfaceFlag(node, dirty);
		}
	}

	/**
	 * <p>
	 * Determine whether stereo is enabled, meaning the stereo type is not 0.
	 * </p>
	 *
	 * @return true if stereo is enabled, otherwise false.
	 */
	public final boolean isStereoEnabled()
	{
		return getConfig().getInt("stereo3DType") != 0;
	}

	/**
	 * <p>
	 * Determine whether the configured stereo type uses the stereo rendering pipeline.
	 * </p>
	 *
	 * @return True if the stereo pipeline is used, otherwise false.
	 */
	public final boolean usesStereoPipeline()
	{
		return StereoModes.isStereoPipeline(
				getConfig().getInt("stereo3DType"));
	}

	//////////////////////////////////
	// Ticker Methods
	//////////////////////////////////

	/**
	 * <p>
	 * Render the given Renderable object with flag 2 added.
	 * </p>
	 *
	 * @param scene  The Renderable to render.
	 * @param glview The input manager.
	 * @param flags  The flags.
	 */
	@Override public void renderWith(Renderable scene, InputManager glview, int flags)
	{
		// Bit 2 is always forced on, so callers cannot render without it.
		flags |= 2;

		super.renderWith(scene, glview, flags);
	}

	/**
	 * <p>
	 * Configure all default values.
	 * </p>
	 *
	 * @param smanager The configuration.
	 */
	@Override protected void configureDefaults(AppConfig smanager)
	{
		super.configureDefaults(smanager);
		// Stereo is off by default, so createColorTarget makes a plain Camera until the setting
		// changes.
		smanager.setInt("stereo3DType", 0);
		smanager.setInt("colorFormat", 1);
		smanager.setInt("vertexColorFormat", 1);
		smanager.setInt("imageColorFormatPreferred", 1);
		smanager.setBoolean("imageNativePreferred", true);
		smanager.setBoolean("tex2DModulateX2", true);
		// This default makes createBuffer with bit 8 configure buffers with premultiplied alpha.
		smanager.setBoolean("tex2DAlphaPremultiplyPreferred", true);
		smanager.setBoolean("tex2DVDown", true);
		smanager.setBoolean("tex2DPowerOf2", true);
	}

	/**
	 * <p>
	 * Initialize the surface renderer.
	 * </p>
	 */
	@Override protected void initialize()
	{
		super.initialize();
	}

	/**
	 * <p>
	 * Reset the rendering context.
	 * </p>
	 */
	@Override public void onReset()
	{
		// Reset the renderer.
		super.onReset();

		// Remove unreferenced surfaces.
		removeDeadSurfaces();
	}

	/**
	 * <p>
	 * Perform post-render operations.
	 * </p>
	 */
	@Override protected void afterRender()
	{
		// Perform the post-render operation.
		super.afterRender();

		// Sync the display state with the context's scratch buffer.
		Renderer3D context = (Renderer3D) getRenderContext();
		// The display state is synced after every render, before any pending refresh marks
		// surfaces dirty.
		getContext().getDisplayState().syncState(context.getScratchBuffer());

		// Mark all surfaces dirty if requested.
		if (needsRefresh)
		{
			setAllSurfaceFlags(true);
			// The request is cleared once handled, so each request marks all surfaces only once.
			needsRefresh = false;
		}
	}

	/**
	 * Makes an offscreen layer of the given size.
	 */
	public abstract SpriteLayer createLayer(int width, int height, int imageKind);

	/**
	 * Same as createLayer.
	 */
	public final SpriteLayer captureLayer(int width, int height, int imageKind)
	{
		return createLayer(width, height, imageKind);
	}

	/**
	 * The draw context that frames are painted with, a Renderer3D.
	 */
	public final DrawContext getActiveRenderer()
	{
		return getRenderContext();
	}

	/**
	 * Same as getActiveRenderer.
	 */
	public final DrawContext getCurrentRenderer()
	{
		return getRenderContext();
	}

	/**
	 * The settings, which tell the features the renderer supports.
	 */
	public final AppConfig getCapabilities()
	{
		return getConfig();
	}

	/**
	 * Same as getTextureBinder.
	 */
	public final ProjectionModel getProjection()
	{
		return textureBinder;
	}

	/**
	 * The projection model, whose range is the stereo eye distance.
	 */
	public final ProjectionModel getStereoSettings()
	{
		return textureBinder;
	}

	/**
	 * Same as isStereoEnabled.
	 */
	public final boolean isStereoAvailable()
	{
		return isStereoEnabled();
	}

	/**
	 * Same as isStereoEnabled.
	 */
	public final boolean isStereo()
	{
		return isStereoEnabled();
	}

	/**
	 * Same as getImageFactory.
	 */
	public final ImageLoaderBase getTextureFactory()
	{
		return parentState;
	}
}
