package app.render;

import app.geometry.BoundingBox;
import app.geometry.MeshRaycast;
import app.geometry.Rectangle;
import app.graphics.Pixels;
import app.util.ArrayUtil;
import app.vecmath.Vector3;
import gui.element.Texture;

/**
 * A base class for defining a 3D triangular mesh. Each mesh provides a single set of vertex
 * positions and optional vertex normals and colors. It may also contain multiple sets of triangle
 * indices, each with optional texture UVs. The vertex attributes are stored in
 * {@link VertexArray} objects, while the indices are stored in {@link DrawPrimitiveNode} objects. Each set
 * of indices has an {@link ParentElement} with the render state of the graphics engine.
 */
public class Mesh {

	/** The buffer containing the mesh's vertex positions. */
	public VertexArray positions;

	/** The buffer of normals for this mesh (may be null if not used). */
	public VertexArray normals;

	/** The buffer of colors for this mesh (may be null if not used). */
	public VertexArray colors;

	/** The buffers of texture UVs for this mesh (may be null if not used). */
	public VertexArray[] vertexBuffers;

	/** The indices describing each face's vertices. */
	public DrawPrimitiveNode[] indexBuffers;

	/** The rendering state and optional texture for this mesh. */
	public ParentElement[] vertexArrays;


	/**
	 * Initialize a mesh with one array of triangle indices and render state, and optional normals,
	 * colors, and texture UVs.
	 */
	public Mesh (VertexArray positions, VertexArray normals, VertexArray colors,
		VertexArray uvs, DrawPrimitiveNode indexBuffer, ParentElement renderState) {
		// A null UV buffer stays a null array, not an array holding null, so vertexBuffers is null
		// when the mesh has no UVs.
		this(positions, normals, colors, uvs == null ? null : new VertexArray[] {uvs},
			new DrawPrimitiveNode[] {indexBuffer}, new ParentElement[] {renderState});
	}

	/**
	 * Initialize a mesh with one positions array shared by multiple arrays of attributes and
	 * triangle indices.
	 */
	public Mesh (VertexArray positions, VertexArray normals, VertexArray colors,
		VertexArray[] uvs, DrawPrimitiveNode[] indexBuffers, ParentElement[] renderStates) {

		this.positions = positions;
		this.normals = normals;
		this.colors = colors;
		if (uvs != null) this.vertexBuffers = (VertexArray[]) ArrayUtil.copy(uvs, new VertexArray[uvs.length]);
		// Both per-group arrays are sized by the number of index buffers, so renderStates needs
		// one render state per index buffer.
		int groupCount = indexBuffers.length;
		this.indexBuffers = (DrawPrimitiveNode[]) ArrayUtil.copy(indexBuffers, new DrawPrimitiveNode[groupCount]);
		this.vertexArrays = (ParentElement[]) ArrayUtil.copy(renderStates, new ParentElement[groupCount]);
	}


	/**
	 * Create a mesh of planes for a box-shaped volume. The input parameters are a
	 * {@link BoundingBox} that specifies the size of the box; an array of box plane indices, that
	 * specify the plane sequence; an array of the same length, containing a rectangular texture
	 * tile for each plane; the face winding order; whether to include vertex normals; and whether
	 * to include texture UVs. If no UVs are needed, the texture rectangles are not used.
	 */
	@SuppressWarnings("ConstantConditions")
	public static Mesh createQuads (RenderPipeline gc, BoundingBox box, int[] planeIndexSequence,
		Rectangle[] texcoords, int windingOrder, boolean generateNormals, boolean generateUvs) {

		int planeCount = planeIndexSequence.length;
		int vertexCount = planeCount * 4; //for each plane: 4 vertices per quad
		int coordCount = vertexCount * 3; //3 coords per vertex
		int uvCount = generateUvs ? vertexCount * 2 : 0; //2 UVs per vertex
		int indexCount = planeCount * 6; //each face is two triangles made from 3 indices each
		float[] positions = new float[coordCount];
		float[] normals = generateNormals ? new float[coordCount] : null;
		float[] uvs = generateUvs ? new float[uvCount] : null;
		// Indices are shorts, so the highest vertex index, planeCount*4-1, must stay within 32767,
		// which allows up to 8192 planes.
		short[] indices = new short[indexCount];
		int coordPos = 0, normalPos = 0, uvPos = 0, indexGroupPos = 0, vertexIndex = 0,
			indicesToUvsStep = 4*2;
		for (int p = 0; p < planeCount; p++) {
			int planeIndex = planeIndexSequence[p];
			coordPos = box.putCorner(planeIndex, positions, coordPos);
			// All four corners get the same normal, and planes share no vertices, so each face
			// stays flat-shaded.
			if (normals != null) for (int i = 0; i < 4; i++) //0, ..., 3
				normalPos = BoundingBox.putUnitVector(planeIndex, normals, normalPos);
			if (uvs != null) {
				// texcoords is only read here, so it may be null without UVs; otherwise it needs
				// one entry per plane.
				Rectangle rect = texcoords[p];
				// UVs for corners 0 to 3 are (minX,minY), (maxX,minY), (minX,maxY), (maxX,maxY).
				int u = uvPos; uvs[u++] = rect.minX; uvs[u++] = rect.minY;
				uvs[u++] = rect.maxX; uvs[u++] = rect.minY; uvs[u++] = rect.minX;
				uvs[u++] = rect.maxY; uvs[u++] = rect.maxX; uvs[u++] = rect.maxY;
				uvPos += indicesToUvsStep;
			}
			// Triangles 0-1-3 and 2-0-3 share the diagonal 0-3. For the third plane vertexIndex is
			// 8, giving 8,9,11,10,8,11.
			int i = vertexIndex; vertexIndex += 4;
			indices[indexGroupPos++] = (short) (i+0); //0 (vertex index)
			indices[indexGroupPos++] = (short) (i+1); //1
			indices[indexGroupPos++] = (short) (i+3); //3
			indices[indexGroupPos++] = (short) (i+2); //2
			indices[indexGroupPos++] = (short) (i+0); //0
			indices[indexGroupPos++] = (short) (i+3); //3
		}

		// Any windingOrder other than 1 keeps the generated order.
		if (windingOrder == 1) MeshRaycast.flipWindingOrder(indices, normals);

		return createFromVertices(gc, positions, normals, uvs, 3, indices, null);
	}


	/**
	 * A shortcut for creating a cylindrical mesh along the y-axis, centered in the origin and with
	 * caps closing off both ends. It has no UVs for texture mapping. The tube length and radius are
	 * specified along with the number of sides.
	 */
	public static Mesh createCylinder (RenderPipeline gc, float length, float radius, int sides,
		int windingOrder, boolean generateNormals) {
		return createCylinderArc(gc, length, radius, sides, windingOrder, generateNormals, false,
			0f);
	}


	/**
	 * Create a cylindrical mesh along the y-axis, centered in the origin and with caps closing off
	 * both ends. The side vertices start at the given fraction of a full turn. With side UVs, the
	 * vertices at the seam are doubled.
	 */
	public static Mesh createCylinderArc (RenderPipeline gc, float length, float radius, int sides,
		int windingOrder, boolean generateNormals, boolean generateSideUvs, float startAngle) {

		// With UVs each ring gets an extra vertex one full turn round, so the seam has u=0 and u=1
		// copies. For 8 sides that gives 9 vertices per ring.
		int sideCount = generateSideUvs ? sides+1 : sides;
		// The layout is top ring, bottom ring, top center, bottom center. For 8 sides without UVs
		// these are 0-7, 8-15, 16 and 17.
		int bottomRing = sideCount+0;
		int topCenter = bottomRing+sideCount, bottomCenter = topCenter+1;
		int vertexCount = bottomCenter+1;
		// This is counted from sides, because the seam copy adds no segment.
		int indexCount = sides*4 * 3; //4 triangles per segment, 3 points per triangle
		int topCenterState = topCenter*3, bottomCenterState = bottomCenter*3;
		int vertexState = vertexCount*3, bottomRingState = bottomRing*3;
		// The arrays start zero-filled, so cap centers and poles only need their y component set.
		float[] positions = new float[vertexState], normals = null, sideUvs = null;
		if (generateNormals) normals = new float[vertexState]; //one normal for each vertex
		if (generateSideUvs) sideUvs = new float[vertexCount*2];
		// startAngle is a fraction of a turn, so 0.25 gives a yaw of pi/2. Half the length on each
		// side centers the tube on the origin.
		float yaw = startAngle*6.2831855F, ySegLength = length/2, yBottom = -ySegLength;
		int upPos = topCenterState+1, dnPos = bottomCenterState+1;
		positions[upPos] = ySegLength; positions[dnPos] = yBottom;
		// The cap rims reuse the ring vertices with their radial normals, so only the centers
		// carry the axial normal.
		if (normals != null) { normals[upPos] = 1; normals[dnPos] = -1; }
		int bottomUvPos;
		if (sideUvs != null) { //cap centers
			int i = topCenter*2;
			sideUvs[i+0] = 0.5f; sideUvs[i+1] = 0f;
			i = bottomCenter*2;
			sideUvs[i+0] = 0.5f; sideUvs[i+1] = 1f;
			bottomUvPos = bottomRing*2;
		} else bottomUvPos = 0;
		int pPos = 0, bottomPos = bottomRingState, uvPos = 0;
		for (int ySegment = 0; ySegment < sideCount; ySegment++) {
			// Dividing by sides, not sideCount, places the seam copy exactly one turn after the
			// first vertex.
			float segmentAngle = (float)ySegment*6.2831855F/sides + yaw;
			float sin = (float)Math.sin(segmentAngle), cos = (float)Math.cos(segmentAngle);
			float x = sin*radius, z = cos*radius;
			positions[pPos] = x; positions[pPos+1] = ySegLength; positions[pPos+2] = z;
			positions[bottomPos] = x; positions[bottomPos+1] = yBottom; positions[bottomPos+2] = z;
			if (normals != null) { //same normal on the top and bottom ring
				normals[pPos] = sin; normals[pPos+1] = 0; normals[pPos+2] = cos;
				normals[bottomPos] = sin; normals[bottomPos+1] = 0; normals[bottomPos+2] = cos;
			}
			if (sideUvs != null) {
				float u = (float)ySegment/sides;
				sideUvs[uvPos+0] = u; sideUvs[uvPos+1] = 0.1f;
				sideUvs[bottomUvPos+0] = u; sideUvs[bottomUvPos+1] = 0.9f;
				uvPos += 2; bottomUvPos += 2;
			}
			pPos += 3; bottomPos += 3;
		}

		// The indices are shorts, so vertexCount must stay within 32768.
		short[] indices = new short[indexCount];
		int indexPos = 0;
		for (int i = 0; i < sides; i++) {
			// Without UVs, the last segment wraps to vertex 0. With UVs, i+1 never reaches
			// sideCount, so it uses the seam copy. For 8 sides, segment 7 pairs with 0 or with 8.
			int i2 = (i+1)%sideCount;
			int top1 = i2, top2 = i, bottom1 = bottomRing+i, bottom2 = bottomRing+i2;
			// Each segment adds 12 indices: two side triangles and one per cap, all
			// counterclockwise seen from outside.
			indices[indexPos++] = (short) top1; indices[indexPos++] = (short) top2;
			indices[indexPos++] = (short) bottom1; //side quad face
			indices[indexPos++] = (short) bottom2; indices[indexPos++] = (short) top1;
			indices[indexPos++] = (short) bottom1; //...second half
			indices[indexPos++] = (short) top1; indices[indexPos++] = (short) topCenter;
			indices[indexPos++] = (short) top2; //top cap
			indices[indexPos++] = (short) bottom1; indices[indexPos++] = (short) bottomCenter;
			indices[indexPos++] = (short) bottom2; //bottom cap
		}

		if (windingOrder == 1) MeshRaycast.flipWindingOrder(indices, normals);

		return createFromVertices(gc, positions, normals, sideUvs, 3, indices, null);
	}


	/**
	 * Create a new mesh with the given vertex data and triangle indices.
	 * @param gc The graphics engine and capabilities.
	 * @param positions The vertex positions.
	 * @param normalsOrMus Unit vector normals or any other 3-component vertex attribute, or null.
	 * @param colors The vertex colors, or null.
	 * @param colorFormat The format of the given colors.
	 * @param uvs The texture UVs, or null.
	 * @param vertexCount The number of vertices.
	 * @param type The primitive type of the indices.
	 * @param indices The vertex indices.
	 * @param texture An optional texture, or null.
	 * @return The new mesh object.
	 */
	@SuppressWarnings("all")
	public static Mesh create (RenderPipeline gc, Object positions, Object normalsOrMus,
		Object colors, int colorFormat, Object uvs, int vertexCount, int type,
		short[] indices, Texture texture) {

		VertexArray positionsBuffer =
			gc.createVertexArrayFromData(1, positions, 3, vertexCount, null);
		VertexArray normalsBuffer = (normalsOrMus == null) ? null :
			gc.createVertexArrayFromData(2, normalsOrMus, 3, vertexCount, null);
		VertexArray uvsBuffer = (uvs == null) ? null :
			gc.createVertexArrayFromData(5, uvs, 2, vertexCount, null);
		VertexArray colorsBuffer = null;
		// The component count comes from the renderer's vertexColorFormat, not from colorFormat,
		// so the converted colors must be in that format.
		if (colors != null) {
			SurfaceRenderer renderer = gc.getRenderer();
			int standardVertexColorFormat = renderer.getSettings()
				.getInt("vertexColorFormat");
			Object convertedColors = renderer.convertColors(colors, colorFormat);
			colorsBuffer =
				gc.createVertexArrayFromData(3, convertedColors,
				Pixels.channelCount(standardVertexColorFormat), vertexCount, null);
		}
		short[] indexGroupSizes = null; //a single group size for this primitive type
		if (type == 4) {
			if (indices != null) {
				int indexCount = indices.length;
				// The count is clamped to fit 16 bits. Above 32767 the short reads as negative
				// unless it is treated as unsigned.
				if (indexCount > 0xffff) indexCount = 0xffff;
				indexGroupSizes = new short[] {(short) indexCount};
			} else indexGroupSizes = new short[] {(short) vertexCount};
		}
		DrawPrimitiveNode indexBuffer = gc.createIndexBuffer(type, indices, indexGroupSizes);
		ParentElement state = (ParentElement)gc.createSimpleObject(412);
		if (texture != null) {
			state.setChild(0, gc.createStateSet(texture));
		}
		return new Mesh(positionsBuffer, normalsBuffer, colorsBuffer, uvsBuffer, indexBuffer, state);
	}


	/**
	 * The create() method without vertex colors, with the vertex count taken from the number of
	 * positions (3 coordinates per vertex). To leave out an optional argument, use a null value.
	 * @param positions An array of vertex positions.
	 * @param normalsOrMus An array of normals or null.
	 * @param uvs An array of texture UVs or null.
	 * @param indices The vertex indices.
	 * @return The new mesh.
	 */
	public static Mesh createFromVertices(RenderPipeline gc, Object positions, Object normalsOrMus,
		Object uvs, int type, short[] indices, Texture texture) {
		int length = ArrayUtil.getLength(positions);
		// A trailing partial vertex is dropped, so 10 floats give 3 vertices. colorFormat -1 is
		// never read because colors is null.
		int coordsPerVertex = 3, vertexCount = length/coordsPerVertex;
		return create(gc, positions, normalsOrMus, null, -1, uvs, vertexCount, type,
			indices, texture);
	}


	/** Create a UV sphere centered in the origin. It has the given number of segments around the
	 *  y-axis and rings from pole to pole, and each pole is a single vertex. With UVs, the vertices
	 *  at the seam are doubled.
	 */
	public static Mesh createSphere (RenderPipeline gc, float radius, int segments, int rings,
		int windingOrder, boolean generateNormals, boolean generateSideUvs, float startAngle) {

		int longitudeUvSplit = generateSideUvs ? 1 : 0; //the seam vertices are doubled for UVs
		int sides = segments;
		int sideCount = sides+longitudeUvSplit;
		// There are rings-1 vertex rings and rings-2 quad bands, so rings must be at least 2. With
		// 4 rings and 8 segments without UVs, the ring vertices are 0-23 and the poles are 24 and
		// 25.
		int externalRingCount = rings-1;
		int poleOffset = externalRingCount*sideCount;
		int innerRingCount = rings-2;
		int bottomRingOffset = 0+(innerRingCount*sideCount);
		int northPole = poleOffset, southPole = northPole+1;
		int vertexCount = southPole+1;
		int northPoleState = northPole * 3, southPoleState = southPole * 3;
		// Each segment takes 6 indices per band plus 3 per pole, which gives 144 in that example.
		int indexCount = externalRingCount*sides * (2 * 3); //2 triangles per quad, 3 points each
		float[] positions = new float[vertexCount*3], normals = null, uvs = null;
		if (generateNormals) normals = new float[vertexCount * 3];
		if (generateSideUvs) uvs = new float[vertexCount * 2];
		float yaw = startAngle*6.2831855F;
		int pPos = 0, uvPos = 0;
		int i = northPoleState+1; positions[i] = +radius; positions[southPoleState+1] = -radius;
		if (normals != null) {
			normals[i] = 1f; normals[southPoleState+1] = -1f;
		}
		if (uvs != null) { //pole centers
			i = northPole*2;
			uvs[i++] = 0.5f; uvs[i++] = 0f;
			i = southPole*2;
			uvs[i++] = 0.5f; uvs[i++] = 1f;
		}
		//generate the ring vertices from the top down
		float v = (float)(externalRingCount+1);
		for (int latitudeIndex = 0; latitudeIndex < externalRingCount; latitudeIndex++) {
			float u = (float)(latitudeIndex+1)/v; //= 0... 1 exclusive
			float crossSectionAngle = 1.5707964F - 3.1415927F*u; //pi/2... -pi/2 exclusive
			float y = (float)Math.sin(crossSectionAngle);
			float cosXZ = (float)Math.cos(crossSectionAngle);
			for (int longitudeIndex = 0; longitudeIndex < sideCount; longitudeIndex++) {
				float yawAngle = (float)longitudeIndex*6.2831855F/sides + yaw;
				float xNormal = (float)Math.sin(yawAngle)*cosXZ;
				float zNormal = (float)Math.cos(yawAngle)*cosXZ;
				// The vector is already unit length in exact math, so this only removes float
				// rounding.
				float normalLength = 1/Vector3.length(xNormal, y, zNormal);
				float yNormal = y*normalLength;
				xNormal *= normalLength; zNormal *= normalLength;
				positions[pPos+0] = xNormal*radius;
				positions[pPos+1] = yNormal*radius;
				positions[pPos+2] = zNormal*radius;
				if (normals != null) {
					normals[pPos+0] = xNormal;
					normals[pPos+1] = yNormal;
					normals[pPos+2] = zNormal;
				}
				if (uvs != null) {
					uvs[uvPos+0] = (float)longitudeIndex/sides; uvs[uvPos+1] = u;
					uvPos += 2;
				}
				pPos += 3;
			}
		}

		//auto-generate polygon indices connecting the vertices
		short[] indices = new short[indexCount];
		int indexPos = 0;
		for (int longitudeIndex = 0; longitudeIndex < sides; longitudeIndex++) {
			// This wraps the same way as in createCylinderArc.
			int longitudeIndex2 = (longitudeIndex+1)%sideCount;
			int topRing = 0;
			int bottomRing = topRing+sideCount;
			for (int latitude = 0; latitude < innerRingCount; latitude++) {
				int indexGroup01 = topRing+longitudeIndex2;
				int indexGroup10 = topRing+longitudeIndex;
				int indexGroup00 = bottomRing + longitudeIndex;
				int indexGroup11 = bottomRing+longitudeIndex2;
				// Two triangles share the diagonal 01-00, counterclockwise seen from outside.
				indices[indexPos++] = (short) indexGroup01;
				indices[indexPos++] = (short) indexGroup10;
				indices[indexPos++] = (short) indexGroup00;
				indices[indexPos++] = (short) indexGroup11;
				indices[indexPos++] = (short) indexGroup01;
				indices[indexPos++] = (short) indexGroup00;
				topRing += sideCount;
				bottomRing += sideCount;
			}
			// The two fans list their vertices in opposite order, so both caps face outward.
			int topPoleGroup0 = 0+longitudeIndex2;
			int topPoleGroup1 = 0+longitudeIndex;
			indices[indexPos++] = (short) topPoleGroup0;
			indices[indexPos++] = (short) northPole;
			indices[indexPos++] = (short) topPoleGroup1;
			int bottomPoleGroup0 = bottomRingOffset+longitudeIndex;
			int bottomPoleGroup1 = bottomRingOffset+longitudeIndex2;
			indices[indexPos++] = (short) bottomPoleGroup0;
			indices[indexPos++] = (short) southPole;
			indices[indexPos++] = (short) bottomPoleGroup1;
		}

		//flip the order of each triangle (counterclockwise -> clockwise and vice versa)
		if (windingOrder == 1) MeshRaycast.flipWindingOrder(indices, normals);

		return createFromVertices(gc, positions, normals, uvs, 3, indices, null);
	}

	/**
	 * Segments below 4 give fewer than 2 rings.
	 */
	public static Mesh createSphereDefaultRings (RenderPipeline gc, float radius, int segments,
		int windingOrder, boolean generateNormals, boolean generateUvs, float startAngle) {
		return createSphere(gc, radius, segments, segments/2, windingOrder, generateNormals,
			generateUvs, startAngle);
	}
}
