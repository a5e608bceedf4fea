package app.render;

import app.arrays.ArrayFactory;
import app.arrays.Converter;
import app.bits.BitUtil;
import app.util.ArrayUtil;
import app.geom.Transform;
import app.loader.AbstractBinaryLoader;
import app.log.Diagnostics;
import app.ui.node.RefCountedNode;
import java.io.DataInput;
import java.io.IOException;

/**
 * <p>
 * The vertex array object defines an attribute data set, such as a set of vertices or texture coordinates.
 * </p>
 *
 * @see VertexBuffer
 */
public abstract class VertexArray extends RefCountedNode
{
	/**
	 * The data type of the array.
	 */
	protected short dataType = -1;

	/**
	 * The requested mode.
	 */
	protected short requestedMode = -1;

	/**
	 * The component count.
	 */
	protected short componentCount;

	/**
	 * The number of elements in the buffer.
	 */
	private int elementCount;

	/**
	 * The element stride in bytes.
	 */
	protected short stride;

	/**
	 * The number of times the layout has been applied.
	 */
	protected short changeCount;

	/**
	 * <p>
	 * Create a new VertexArray.
	 * </p>
	 *
	 * @param supr  The RenderPipeline that creates the object.
	 * @param id    The class id of this object.
	 * @param hash  The variant id of this object.
	 */
	protected VertexArray(RenderPipeline supr, int id, int hash)
	{
		super(supr, id, hash);
		// mode is still -1 here, so this call changes nothing. It stays -1 until a layout is first
		// applied.
		setMode(0);
	}

	/**
	 * <p>
	 * Create a new VertexArray from another.
	 * </p>
	 *
	 * @param object The object to create the VertexArray from.
	 */
	public VertexArray(VertexArray object)
	{
		super(object);
		requestedMode = object.requestedMode;
		dataType = object.dataType;
		componentCount = object.componentCount;
		elementCount = object.elementCount;
	}

	/**
	 * <p>
	 * Convert an array of data from one format to another.
	 * </p>
	 *
	 * @param src      The data source.
	 * @param srcType  The format of the data source.
	 * @param dst      The destination of the conversion.
	 * @param dstType  The destination array format.
	 * @param flags    The object flags; flag 32 selects the 2D conversion.
	 */
	private static void convertData(Object src, int srcType, Object dst, int dstType, int flags)
	{
		Converter converter;
		// Flag 32 wins over format 66 on either side.
		boolean mode2D = BitUtil.isSet(flags, 32);
		if (mode2D)
		{
			converter = Surface.CONVERSION_HINT_2D;
		}

		// Format 66 on either side
		else if (srcType == 66 || dstType == 66)
		{
			converter = Surface.CONVERSION_HINT_BYTES_ONLY;
		}

		// Otherwise a plain copy.
		else
		{
			// Neither hint applies, so each value is copied as it is into the destination type.
			ArrayUtil.convertElements(src, srcType, dst, dstType, null);
			return;
		}

		ArrayUtil.convertElements(src, srcType, dst, dstType, converter);
	}

	/**
	 * <p>
	 * Check whether the 2D conversion applies to the given type and mode.
	 * </p>
	 *
	 * @param srcType The data type.
	 * @param mode    The mode of the vertex array.
	 * @return true for byte data in mode 2 or 3.
	 */
	private static boolean isConvertible(int srcType, int mode)
	{
		// Category 0 is byte data, as transferData and writeData read it into byte[].
		return ArrayFactory.categoryOf(srcType) == 0 &&
				(mode == 2 || mode == 3);
	}

	//////////////////////////////
	// Array methods.
	//////////////////////////////

	/**
	 * <p>
	 * Create a buffer holding all elements.
	 * </p>
	 *
	 * @return The data buffer.
	 */
	public Object createBuffer()
	{
		return allocateData(0, getElementCount());
	}

	/**
	 * <p>
	 * Allocate a data buffer and fill it with a range of elements.
	 * </p>
	 *
	 * @param start The first element to extract.
	 * @param size  The number of elements to extract.
	 * @return The data buffer.
	 */
	public Object allocateData(int start, int size)
	{
		// One value per component: 10 elements with 3 components allocate 30 values.
		Object data = ArrayFactory.allocate(dataType, size * componentCount);
		transferData(data, dataType, start, size);
		return data;
	}

	/**
	 * <p>
	 * Retrieve the requested mode.
	 * </p>
	 *
	 * @return The requested mode.
	 */
	public final int getRequestedMode()
	{
		return requestedMode;
	}

	/**
	 * <p>
	 * Retrieve the offset at which the vertex array values will be stored.
	 * </p>
	 *
	 * @return The offset in the vertex array at which the vertex array values will be stored (in bytes).
	 */
	public int getStartOffset()
	{
		return 0;
	}

	/**
	 * <p>
	 * Read elements into an array, converting them if needed.
	 * </p>
	 *
	 * @param dst      The array receiving the data.
	 * @param dstType  The element type of the destination.
	 * @param curCount The first element to extract.
	 * @param dstCount The number of elements to extract.
	 */
	public final void transferData(Object dst, int dstType, int curCount, int dstCount)
	{
		int internalFormat = dataType;
		int category = ArrayFactory.categoryOf(internalFormat);
		if (ArrayFactory.categoryOf(dstType) == category)
		{
			// Category 0 is bytes, 1 shorts, 2 ints and 4 floats. Any other category reads
			// nothing.
			switch (category)
			{
				case 0:
				{
					readBytes((byte[]) dst, curCount, dstCount);
					break;
				}
				case 1:
				{
					readShorts((short[]) dst, curCount, dstCount);
					break;
				}
				case 4:
				{
					readFloats((float[]) dst, curCount, dstCount);
					break;
				}
				case 2:
				{
					readInts((int[]) dst, curCount, dstCount);
					break;
				}
			}
		}
		else
		{
			// allocateData reads in the array's own type, so that call takes the same-category
			// branch and cannot recurse back here.
			Object data = allocateData(curCount, dstCount);
			int flags = getFlags(0);

			// Convert the requested range into the destination.
			convertData(data, internalFormat, dst, dstType, flags);
		}
	}

	/**
	 * <p>
	 * Get byte-values from the buffer.
	 * </p>
	 *
	 * @param dst   The array to store the buffer items in.
	 * @param first The starting value to extract.
	 * @param count The total number of elements to extract.
	 */
	public abstract void readBytes(byte[] dst, int first, int count);

	/**
	 * <p>
	 * Get float-values from the buffer.
	 * </p>
	 *
	 * @param dst    The array to store the buffer items in.
	 * @param first  The starting buffer offset.
	 * @param count  The number of items to be retrieved.
	 */
	public abstract void readFloats(float[] dst, int first, int count);

	/**
	 * <p>
	 * Get int-values from the buffer. Not supported by default.
	 * </p>
	 *
	 * @param dst   The array to store the buffer items in.
	 * @param first The starting buffer offset.
	 * @param count The number of items to be retrieved.
	 */
	public void readInts(int[] dst, int first, int count)
	{
		// Arrays of category 2 need a subclass that overrides this; the default only reports a
		// failure.
		Diagnostics.failWithMessage("VtxArray", "getData", "Integer vertex attrib data is not supported on this platform.");
	}

	/**
	 * <p>
	 * Get short-values from the buffer.
	 * </p>
	 *
	 * @param dst   The array to store the buffer items in.
	 * @param first The starting buffer offset.
	 * @param count The number of items to be retrieved.
	 */
	public abstract void readShorts(short[] dst, int first, int count);

	/**
	 * <p>
	 * Retrieve the data as floats, optionally transformed.
	 * </p>
	 *
	 * @param xform     The transform to apply, or null.
	 * @param textureId The value passed to the 2 and 3 component transforms.
	 * @return The data as floats, or null if the array is empty.
	 */
	public float[] readFloatData(Transform xform, int textureId)
	{
		int numVertices = getElementCount();
		float[] floats;
		// An empty array returns null, not an empty float array.
		if (numVertices == 0)
		{
			floats = null;
		}
		else
		{
			int numComponents = numVertices * componentCount;
			int dataType = getDataType();

			// Extract the data into the float array.
			floats = new float[numComponents];
			// Type 0 is unpacked from bytes with the 2D hint and type 1 from shorts. Every other
			// type is read directly as floats.
			if (dataType == 0)
			{
				byte[] bytes = new byte[numComponents];
				readBytes(bytes, 0, numVertices);
				ArrayUtil.unpackBytes(bytes, 0, floats, 0, numComponents, Surface.CONVERSION_HINT_2D);
			}
			else if (dataType == 1)
			{
				short[] shorts = new short[numComponents];
				readShorts(shorts, 0, numVertices);
				ArrayUtil.unpackShorts(shorts, 0, floats, 0, numComponents);
			}
			else
			{
				readFloats(floats, 0, numVertices);
			}

			// Transform the values using the given xform.
			if (xform != null)
			{
				// Only 2, 3 and 4 components are transformed; arrays with any other component
				// count come back as read.
				switch (componentCount)
				{
					case 2:
					{
						xform.transformPoints2D(floats, 0, numVertices, textureId, componentCount);
						break;
					}
					case 3:
					{
						xform.transformPoints3D(floats, 0, numVertices, textureId, componentCount);
						break;
					}
					case 4:
					{
						xform.transformPointsWithW(floats, 0, numVertices, componentCount);
						break;
					}
				}
			}
		}

		return floats;
	}

	/**
	 * <p>
	 * Retrieve the renderer associated with the rendering pipeline.
	 * </p>
	 *
	 * @return The default renderer to use for certain operations.
	 */
	protected final SurfaceRenderer getRenderer()
	{
		RenderPipeline pipeline = (RenderPipeline) getParent();
		return pipeline.getRenderer();
	}

	//////////////////////////////
	// Attribute methods.
	//////////////////////////////

	/**
	 * <p>
	 * Get the size (in bytes) of one value in the buffer.
	 * </p>
	 *
	 * @return The size (in bytes) of one value in the buffer.
	 */
	public final int getElementSize()
	{
		return ArrayFactory.sizeOf(dataType);
	}

	/**
	 * <p>
	 * Get the size of each element in bytes.
	 * </p>
	 *
	 * @param pad true to include any padding in the stride calculation.
	 * @return The stride (in bytes).
	 */
	public final int getStride(boolean pad)
	{
		// For example, 4-byte values with 3 components give a stride of 12, plus any padding a
		// subclass adds.
		int stride = ArrayFactory.sizeOf(dataType) * componentCount;
		return (pad) ? stride + getPadding(stride) : stride;
	}

	/**
	 * <p>
	 * Retrieve the number of components per element.
	 * </p>
	 *
	 * @return The component count.
	 */
	public final int getComponentCount()
	{
		return componentCount;
	}

	/**
	 * <p>
	 * Get the total number of components.
	 * </p>
	 *
	 * @return The total number of components in the vertex attribute.
	 */
	public final int getTotalComponents()
	{
		return componentCount * getElementCount();
	}

	/**
	 * <p>
	 * Retrieve the padding size to use with this data array.
	 * </p>
	 *
	 * @param dstStride The size of the element.
	 * @return The padding size of the element.
	 */
	protected int getPadding(int dstStride)
	{
		return 0;
	}

	/**
	 * <p>
	 * Retrieve the total number of elements in the buffer.
	 * </p>
	 *
	 * @return The total number of elements in the buffer.
	 */
	public final int getElementCount()
	{
		return elementCount;
	}

	/**
	 * <p>
	 * Retrieve the type of data stored by the vertex array.
	 * </p>
	 *
	 * @return The type stored by the vertex array.
	 */
	public final int getDataType()
	{
		return dataType;
	}

	/**
	 * <p>
	 * Configure the vertex array if the layout changes.
	 * </p>
	 *
	 * @param dataType       The data type.
	 * @param componentCount The component count.
	 * @param count          The total item count in a buffer.
	 */
	public final void setLayout(int dataType, int componentCount, int count)
	{
		// Nothing happens when type, component count and element count all match. An array that
		// has never been laid out (-1) is laid out under mode 0.
		if (this.dataType != dataType || this.componentCount != componentCount ||
				getElementCount() != count)
		{
			int mode = requestedMode;
			if (mode == -1)
			{
				mode = 0;
			}

			// Reconfigure the vertex array.
			applyLayout(dataType, componentCount, count, mode);
		}
	}

	/**
	 * <p>
	 * Apply a layout, resolving the data type for the given mode. If only the data category
	 * changes, the existing data is converted and written back.
	 * </p>
	 *
	 * @param dstType        The requested data type.
	 * @param componentCount The new component count of the buffer.
	 * @param size           The count of elements in the buffer.
	 * @param srcMode        The mode.
	 */
	protected void applyLayout(int dstType, int componentCount, int size, int srcMode)
	{
		// Resolve the supported data type.
		int dataType = getRenderer().resolveMode(srcMode, dstType);
		// The mode and change count are updated on every call, even when the resolved layout is
		// unchanged.
		this.requestedMode = (short) srcMode;
		this.changeCount++;

		// Configure the array.
		int curCategory = ArrayFactory.categoryOf(dataType);
		// When the shape is the same, the existing data is kept: it is converted if the category
		// changes, otherwise only the type is relabelled. When the shape changes, only the format
		// is set and the old data is not carried over.
		if (this.componentCount == componentCount && getElementCount() == size)
		{
			if (curCategory != ArrayFactory.categoryOf(this.dataType))
			{
				Object src = createBuffer();
				Object dst = ArrayFactory.allocate(dataType, size * componentCount);

				// Re-alloc the data using the new type and convert it.
				setFlagState(32, isConvertible(this.dataType, srcMode));
				convertData(src, this.dataType, dst, dataType, getFlags(0));

				// Finish updating the vertex array.
				setFormat(dataType, componentCount, size);
				writeData(0, dst, 0, size, dataType);
			}
			else
			{
				if (this.dataType != dataType)
				{
					this.dataType = (short) dataType;
				}
				setFlagState(32, isConvertible(this.dataType, srcMode));
			}
		}
		else
		{
			setFlagState(32, isConvertible(dataType, srcMode));
			setFormat(dataType, componentCount, size);
		}
	}

	/**
	 * <p>
	 * Set the mode. The layout is reapplied only when the current mode is 0 and components exist.
	 * </p>
	 *
	 * @param mode The new mode.
	 */
	public final void setMode(int mode)
	{
		// Only an array in mode 0 can switch modes. Once it is in another mode, or still at -1,
		// this call is ignored.
		if (requestedMode != mode && requestedMode == 0)
		{
			if (componentCount > 0)
			{
				applyLayout(dataType, componentCount, getElementCount(), mode);
			}
		}
	}

	//////////////////////////////
	// Buffer methods.
	//////////////////////////////

	/**
	 * <p>
	 * Write elements from an array, converting them if needed.
	 * </p>
	 *
	 * @param index   The starting element index in the vertex array.
	 * @param src      The array containing the data.
	 * @param start The starting offset in the source.
	 * @param count    The number of elements to write.
	 * @param srcType  The element type of the source.
	 */
	public final void writeData(int index, Object src, int start, int count, int srcType)
	{
		// Convert the source if its category differs
		int curCategory = ArrayFactory.categoryOf(dataType);
		// The conversion here passes flags 0, so the 2D hint never applies when writing. The
		// converted buffer is sized to the whole source, not just count elements.
		if (ArrayFactory.categoryOf(srcType) != curCategory)
		{
			// Allocate the converted values.
			Object dst = ArrayFactory.allocate(dataType, ArrayUtil.lengthOf(src));

			// Convert the values in the source array.
			convertData(src, srcType, dst, dataType, 0);
			src = dst;
		}

		// Write the data to the vertex array.
		switch (curCategory)
		{
			case 0:
			{
				writeBytes(index, (byte[]) src, start, count);
				break;
			}
			case 1:
			{
				writeShorts(index, (short[]) src, start, count);
				break;
			}
			case 4:
			{
				writeFloats(index, (float[]) src, start, count);
				break;
			}
			case 2:
			{
				writeInts(index, (int[]) src, start, count);
				break;
			}
		}
	}

	/**
	 * <p>
	 * Set byte-values in the buffer.
	 * </p>
	 *
	 * @param index   The starting index.
	 * @param src      The array containing the buffer items to write.
	 * @param start The starting offset in the array to extract.
	 * @param count    The count of elements to extract.
	 */
	public abstract void writeBytes(int index, byte[] src, int start, int count);

	/**
	 * <p>
	 * Set float-values in the buffer.
	 * </p>
	 *
	 * @param index  The starting index.
	 * @param src    The array containing the buffer items to write.
	 * @param start  The starting offset in the array to extract.
	 * @param count  The count of elements to extract.
	 */
	public abstract void writeFloats(int index, float[] src, int start, int count);

	/**
	 * <p>
	 * Set int-values in the buffer. Not supported by default.
	 * </p>
	 *
	 * @param index   The starting index.
	 * @param src      The array containing the buffer items to write.
	 * @param start The starting offset in the array to extract.
	 * @param count    The count of elements to extract.
	 */
	public void writeInts(int index, int[] src, int start, int count)
	{
		Diagnostics.failWithMessage("VtxArray", "setData", "Integer vertex attrib data is not supported on this platform.");
	}

	/**
	 * <p>
	 * Set short-values in the buffer.
	 * </p>
	 *
	 * @param index   The starting index.
	 * @param src      The array containing the buffer items to write.
	 * @param start The starting offset in the array to extract.
	 * @param count    The count of elements to extract.
	 */
	public abstract void writeShorts(int index, short[] src, int start, int count);

	/**
	 * <p>
	 * Set the array format.
	 * </p>
	 *
	 * @param datatype      The data type.
	 * @param componentCount The component count.
	 * @param count          The total item count in a buffer.
	 */
	protected void setFormat(int datatype, int componentCount, int count)
	{
		this.dataType = (short) datatype;
		this.componentCount = (short) componentCount;
		this.elementCount = count;
		// The stored stride never includes padding.
		this.stride = (short) getStride(false);
	}

	/**
	 * <p>
	 * Read the data as floats through the given transform and write it back.
	 * </p>
	 *
	 * @param xform The transform to apply, or null.
	 */
	public void uploadData(Transform xform)
	{
		int mode = getRequestedMode();
		// Mode 2 passes 0 to the transform; every other mode passes 1.
		int tuplePos = mode == 2 ? 0 : 1;

		float[] floats = readFloatData(xform, tuplePos);
		writeData(0, floats, 0, getElementCount(), 4);
	}

	//////////////////////////////
	// SceneNode methods.
	//////////////////////////////

	@Override
	public void readFrom(DataInput iis, AbstractBinaryLoader cstm)
			throws IOException
	{
		super.readFrom(iis, cstm);
		// 405 is the same class id that createVertexArray uses for arrays that are not index
		// arrays.
		cstm.convertItem(405, this, iis);
	}
}
