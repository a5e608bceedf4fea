/*
 * Turns a colormap and seeded noise into a terrain unit. load() reads its size and parameters from
 * a UnitType, builds a smoothed height array, and bakes land and sea shading textures from it. It
 * then builds one SortGroup per 16x16 block of samples, each holding a coarse and a fine
 * triangle-strip mesh, plus one flat sea quad over the whole map. After load, heightAtPoint
 * interpolates heights, and attachToTile, isBlocked and updateDecorations manage objects parented
 * to a tile's fine mesh. sortTilesByDistance reorders tiles by camera distance, and static helpers
 * map colormap pixels to object and resource spawns. The heights and tiles fields stay null until
 * load runs, so every query and tile method depends on load having been called first.
 */
package app.game.combat;

import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.geom.Transform;
import app.geom.TranslatedTransform;
import app.graphics.Pixels;
import app.render.DrawPrimitiveNode;
import app.render.MorphMesh;
import app.render.NodeArrayFactory;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.SortGroup;
import app.render.SurfaceRenderer;
import app.render.TexturedShape;
import app.render.Transform2D;
import app.render.VertexArray;
import app.render.VertexBuffer;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.ui.node.NodeSortUtils;
import app.util.ObjectFactory;
import app.vecmath.Vector3;
import gui.element.ImageLoaderBase;
import gui.element.Texture;

import java.util.Random;

/**
 * Terrain level unit (type 20001).
 *
 * Builds a tiled height-field mesh from a colormap and seeded noise.
 * Each 16x16 tile has two detail levels (hi-res near camera, lo-res far).
 * Provides height queries, object spawning with resource deposits,
 * and a separate sea surface.
 */
public final class Terrain extends UnitBase {

    // ============= Constants ==============
    private static final int VERTS_PER_TILE = 16;
    /**
     * World units between adjacent height samples, so one tile spans 16 * 25 = 400 units.
     */
    private static final int VERT_SPACING = 25;
    /**
     * Subtracted from each noise byte in computeHeights, so a noise value of 50 gives a height of
     * 30.
     */
    private static final float SEA_LEVEL = 20.0f;

    // ============= State ==============
    public int width = 8;
    /**
     * Sample counts of the height map. load overwrites these defaults before any array is built.
     */
    public int height = 8;
    /**
     * Passed to the noise generator as its third argument.
     */
    public int resolution = 50;
    /**
     * Seeds both the height noise and the sea shading jitter, so the same seed reproduces both.
     */
    int seed = 0;

    /**
     * These use integer division, so samples beyond the last full multiple of 16 get no tile of
     * their own; a width of 40 gives 2 tiles.
     */
    public int tilesX = 0;
    public int tilesY = 0;
    /**
     * When nonzero, buildShading skips the ridge tint.
     */
    int flatShading = 0;
    /**
     * Height drop per sample of horizontal distance that buildShading's cliff test compares
     * against.
     */
    float slopeThreshold = 1.0f;

    // Height map
    private float[] heights;
    /**
     * Scratch array reused by every heightAtPoint call. It holds the four corners of the cell
     * under the queried point.
     */
    private float[] cornerHeights = new float[4];

    // Tiles
    private SortGroup[] tiles;
    /**
     * Set from DirtyFlags.countDirty at the end of load. It is the number of entries
     * sortTilesByDistance processes, and it also sizes tileDistances.
     */
    private int tileCount;
    /**
     * Squared camera distances kept parallel to the tile order while sortTilesByDistance sorts.
     */
    private float[] tileDistances;
    /**
     * The sea is a single quad, so buildSeaNode sizes its arrays for four vertices.
     */
    private int seaVertexCount = 4;
    private SceneNode seaNode;
    /**
     * Holds the two Transform2D objects from setupDecorations.
     */
    private EntityList decorations;

    // Materials
    private Texture landDetailTex;
    private Texture seaDetailTex;
    private Texture landShadeTex;
    private Texture seaShadeTex;
    private DrawPrimitiveNode tileMaterial;
    private ParentElement landMaterial;
    private ParentElement seaMaterial;

    // Render state
    private int sceneLight;

    private RenderPipeline engine;

    /**
     * Creates tileMaterial once, and every tile mesh and the sea mesh built later share it.
     */
    public Terrain(BattleLevel world, RenderPipeline engine,
                   Texture landDetail, Texture seaDetail) {
        super(world, 20001, 0);
        setBits(2, 128);
        this.engine = engine;
        this.landDetailTex = landDetail;
        this.seaDetailTex = seaDetail;

        tileMaterial = (DrawPrimitiveNode) engine.createSimpleObject(407);
        tileMaterial.setPrimitiveType(4);
    }

    // ============= Public API ==============
    /** Load terrain from unit type definition and colormap. */
    public void load(UnitType type, int[] colors) {
        width = type.width;
        height = type.height;
        // Tile counts are derived before any mesh is built. For example, width 64 gives 4 tiles
        // across.
        tilesX = width / VERTS_PER_TILE;
        tilesY = height / VERTS_PER_TILE;
        seed = type.frame;
        resolution = type.cost;
        flatShading = type.group;
        slopeThreshold = type.interval;

        // tileAt bounds-checks against these copies of the tile counts.
        tilesWide = width / VERTS_PER_TILE;
        tilesHigh = height / VERTS_PER_TILE;

        // This must run before buildTiles and buildSeaNode, because it sets sceneLight, which both
        // use as the vertex color.
        setupDecorations(type.stats);

        // Build height data.
        heights = computeHeights(colors, width, height, resolution, seed);

        // Build materials and shading textures.
        seaMaterial = (ParentElement) engine.createSimpleObject(412);
        landMaterial = (ParentElement) engine.createSimpleObject(412);
        buildShading(colors, landMaterial, seaMaterial);
        engine.registerBuffer(seaMaterial);
        engine.registerBuffer(landMaterial);

        // Create tile nodes.
        tiles = buildTiles();
        seaNode = buildSeaNode();

        setLayer(tilesX * tilesY, false);
        clearFlag(16);
        // tileDistances gets one slot per counted tile, matching the loop bound in
        // sortTilesByDistance.
        tileCount = DirtyFlags.countDirty(this, tiles);
        tileDistances = new float[tileCount];
    }

    /** Get terrain height at world position. */
    public float heightAtPoint(float x, float z) {
        // Finds the cell containing the point. Indices outside the map are clamped by heightAt, so
        // edge heights repeat beyond the border.
        int ix = (int) x / VERT_SPACING;
        int iz = (int) z / VERT_SPACING;
        cornerHeights[0] = heightAt(ix, iz);
        cornerHeights[1] = heightAt(ix + 1, iz);
        cornerHeights[2] = heightAt(ix, iz + 1);
        cornerHeights[3] = heightAt(ix + 1, iz + 1);

        // Gives the fractional position inside the cell, in [0, 1) for positive coordinates.
        float fx = (x % 25.0f) / 25.0f;
        float fz = (z % 25.0f) / 25.0f;

        // Each cell is split along the diagonal from corner 1 to corner 2. Example: x=30, z=10
        // gives ix=1, iz=0, fx=0.2, fz=0.4; the sum 0.6 < 1 selects the lower triangle, h0 +
        // 0.2*(h1-h0) + 0.4*(h2-h0).
        if (fx + fz < 1.0f) {
            return cornerHeights[0]
                    + fx * (cornerHeights[1] - cornerHeights[0])
                    + fz * (cornerHeights[2] - cornerHeights[0]);
        }
        // This handles the upper triangle, measured back from corner 3. Example: fx=0.8, fz=0.6
        // gives h3 + 0.2*(h2-h3) + 0.4*(h1-h3).
        return cornerHeights[3]
                + (1.0f - fx) * (cornerHeights[2] - cornerHeights[3])
                + (1.0f - fz) * (cornerHeights[1] - cornerHeights[3]);
    }

    /** Tests the point against the objects attached to its tile. */
    public boolean isBlocked(float x, float y, float z) {
        // Child 1 is the fine mesh, where attachToTile places objects. The method returns false
        // when no tile or level exists at the point.
        SceneNode child = tileChildAt(x, z, 1);
        if (child != null) {
            EntityList children = child.getChildList();
            if (children != null) {
                int count = children.size();
                if (count > 0) {
                    // The array may contain null slots. The loop stops once it has visited count
                    // non-null entries, not after count slots.
                    SceneNode[] list = (SceneNode[]) children.toArray();
                    for (int i = 0, found = 0; found < count; i++) {
                        if (list[i] != null) {
                            // Only a testPoint result of 2 counts as blocked; any other result
                            // lets the scan continue.
                            if (list[i].getShape2()
                                    .getBorder()
                                    .testPoint(x, y, z)
                                    == 2) {
                                return true;
                            }
                            found++;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Attach an object node to the hi-detail level of the tile under it. */
    public void attachToTile(float x, float y, float z, SceneNode obj) {
        // The point must lie over a built tile. tileAt returns null otherwise, and the next line
        // dereferences the result.
        SceneNode tile = tileAt(x, z);
        Transform tileMat = tile.getMatrix();
        // Converts world x and z into tile-local coordinates by removing the tile group's
        // translation; y stays in world units.
        obj.getMatrix()
                .setTranslation(
                        x - tileMat.getTranslationAxis(0),
                        y,
                        z - tileMat.getTranslationAxis(2));
        SceneNode hiDetail = tile.getChildAt(1);
        // An object attached to a fine mesh that has no child list yet goes through setLayer(4,
        // true) before addChild2.
        if (hiDetail.getChildList() == null) hiDetail.setLayer(4, true);
        hiDetail.addChild2(obj);
    }

    public EntityList getDecorations() {
        return decorations;
    }

    public SceneNode getSeaNode() {
        return seaNode;
    }

    /**
     * Bounds are strict, so points exactly on the map edge count as outside. With width 64, x must
     * lie in (0, 1600).
     */
    public final boolean isInside(float x, float z) {
        return x > 0 && z > 0 && x < width * VERT_SPACING && z < height * VERT_SPACING;
    }

    /** Compacts and re-sorts the objects attached to each tile. */
    public void updateDecorations() {
        // Walks every child slot up to the list's capacity, skipping empty slots and tiles without
        // a fine level.
        int numTiles = children.capacity();
        for (int i = 0; i < numTiles; ++i) {
            SceneNode level = getChildAt(i);
            if (level != null) {
                level = level.getChildAt(1);
                if (level != null) {
                    EntityList children = level.getChildList();
                    if (children != null) {
                        int count = children.size();
                        // Resizes to the current count and compacts before sorting, so the sort
                        // range 0..count covers the list's entries.
                        children.setSize(count);
                        children.compact();
                        NodeSortUtils.sortChildren(1, children, 0, count);
                    }
                }
            }
        }
    }

    /** Sort tiles by distance from the camera; distant tiles behind it get hidden. */
    public void sortTilesByDistance(float cx, float cz, float yaw) {
        // Sorts the children array in place, reordering it together with the parallel distances.
        SortGroup[] list = (SortGroup[]) children.toArray();
        float[] distances = tileDistances;
        // dz and dx are the negated sine and cosine of yaw. They weight the x and z offsets in the
        // hide test below.
        float dz = -(float) Math.sin(yaw), dx = -(float) Math.cos(yaw);
        int count = tileCount;
        for (int i = 0; i < count; i++) {
            TranslatedTransform mtx = (TranslatedTransform) list[i].getMatrix();
            float
                    xx = cx - mtx.getTranslationAxis(0),
                    zz = cz - mtx.getTranslationAxis(2);
            // This is a squared distance; 16e4 equals 400 squared, one tile width.
            distances[i] = xx * xx + zz * zz;
            // Flag 1024 is set only when a tile is over 400 units away and xx*dz + zz*dx is
            // negative. Otherwise it is cleared, so tiles become unflagged again as the camera
            // turns or approaches.
            if (distances[i] > 16e4f && xx * dz + zz * dx < 0.0f)
                list[i].setFlag(1024);
            else list[i].clearFlag(1024);
        }
        // Bubble-sort by ascending distance.
        for (int j = count - 1; j > 0; j--) {
            // n counts the swaps in this pass; a pass with zero swaps means the list is sorted.
            int i = 0, n = 0;
            while (i < j) {
                SortGroup a = list[i++], b = list[i];
                float
                        da = distances[i - 1],
                        db = distances[i];
                if (da > db) {
                    list[i - 1] = b;
                    list[i] = a;
                    distances[i - 1] = db;
                    distances[i] = da;
                    n++;
                }
            }
            if (n == 0) break;
        }
    }

    // ============= Height calculation ==============
    private float heightAt(int x, int y) {
        // Clamps both coordinates to the map, so heightAt(-1, 0) returns heights[0].
        return heights[clampY(y) * width + clampX(x)];
    }

    /** Curvature = height - average of 8 neighbors. Positive = ridge. */
    private float curvatureAt(int x, int y) {
        // Example: a centre of 10 with all eight neighbours at 6 gives 10 - 6 = 4. That sits
        // exactly at buildShading's ridge threshold and does not exceed it.
        float sum = heightAt(x - 1, y - 1) + heightAt(x, y - 1);
        sum += heightAt(x + 1, y - 1);
        sum += heightAt(x + 1, y);
        sum += heightAt(x + 1, y + 1);
        sum += heightAt(x, y + 1);
        sum += heightAt(x - 1, y + 1);
        sum += heightAt(x - 1, y);
        sum /= 8.0f;
        return heightAt(x, y) - sum;
    }

    private int clampY(int y) {
        // Maps indices below 0 to 0 and at or above height to height - 1; clampX does the same
        // with width.
        return y >= height ? height - 1 : (y < 0 ? 0 : y);
    }

    private int clampX(int x) {
        return x >= width ? width - 1 : (x < 0 ? 0 : x);
    }

    // ============= Heightmap blur ==============
    private static void smoothHeights(float[] map, int w, int h, int passes) {
        // Each pass replaces every nonzero cell with the average of itself and the mean of its
        // counted neighbours. Zero cells stay zero because newMap starts zeroed. Example: e=10
        // with 8 neighbours summing to 24 gives (10 + 3) * 0.5 = 6.5.
        float newMap[];
        for (int iters = passes; iters > 0; ) {
            iters--;
            // Results go into a fresh array, so each pass reads only the previous pass's values,
            // never values already updated in this one.
            newMap = new float[w * h];
            for (int i = 0, y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float e = map[i], n = 0;
                    if (e != 0) {
                        int c = 0;
                        if (x - 1 > 0) {
                            n += map[i - 1];
                            c++;
                            if (y - 1 > 0) {
                                n += map[i - 1 - w];
                                c++;
                            }
                            if (y + 1 < h) {
                                n += map[i - 1 + w];
                                c++;
                            }
                        }
                        if (x + 1 < w) {
                            n += map[i + 1];
                            c++;
                            if (y - 1 > 0) {
                                n += map[i + 1 - w];
                                c++;
                            }
                            if (y + 1 < h) {
                                n += map[i + 1 + w];
                                c++;
                            }
                        }
                        if (y - 1 > 0) {
                            n += map[i - w];
                            c++;
                        }
                        if (y + 1 < h) {
                            n += map[i + w];
                            c++;
                        }
                        n = (e + (n / c)) * 0.5f;
                        newMap[i] = n;
                    }
                    i++;
                }
            }
            // Copies the finished pass back into the caller's array.
            System.arraycopy(newMap, 0, map, 0, map.length);
        }
    }

    // ============= Shading texture ==============
    private void buildShading(
            int[] colors,
            ParentElement landMat,
            ParentElement seaMat) {
        RenderPipeline context = engine;
        // Each image has one texel per height sample and is filled in row-major order.
        int[] shadeSea = new int[width * height];
        int[] shadeLand = new int[width * height];
        // Seeded, so the per-texel jitter sequence, drawn in this fixed order, is reproducible for
        // a given seed.
        Random random = MathUtil.newSeededRandom(seed);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Sea texels start at grey 128 + d, where d is in [-6, 5], giving 122 to 133.
                int d = random.nextInt(12) - 6, i = width * y + x, z = d + 128;
                shadeSea[i] = Pixels.argb(z, z, z, 0xff);
                int h = width * y;
                // Land grey comes from the slope toward x-1: 128 + 5 * rise. A rise of 4 gives
                // 148; column 0 compares with itself after clamping and stays at 128.
                z =
                        ((int) ((heightAt(x, y) - heightAt(x - 1, y)) * 5))
                                + 128;
                shadeLand[width * y + x] = Pixels.argb(z, z, z, 0xff);
                // Apply transforms.
                if (curvatureAt(x, y) > 4.0f) {
                    if (flatShading == 0) {
                        shadeLand[h + x] =
                                Pixels.interpolate(shadeLand[h + x], shadowColor, 0.9f);
                    }
                }
                // Texels whose colormap pixel maps to a resource type are darkened by 50.
                if (colorToResourceType(colors[width * y + x]) != -1) {
                    shadeLand[h + x] = Pixels.brighten(shadeLand[h + x], -50);
                }
                // An opaque black colormap pixel overrides all earlier land shading with a fixed
                // grey.
                if (colors[width * y + x] == 0xff000000) {
                    shadeLand[h + x] = 0xFF323232;
                }
                // A zero-height sample with any positive neighbour gets a sea texel taken from its
                // land texel, blended 0.4 toward shadowColor.
                if (heightAt(x, y) == 0.0f) {
                    if (heightAt(x - 1, y - 1) > 0.0f
                            || heightAt(x, y - 1) > 0.0f
                            || heightAt(x + 1, y - 1) > 0.0f
                            || heightAt(x + 1, y) > 0.0f
                            || heightAt(x + 1, y + 1) > 0.0f
                            || heightAt(x, y + 1) > 0.0f
                            || heightAt(x - 1, y + 1) > 0.0f
                            || heightAt(x - 1, y) > 0.0f) {
                        shadeSea[h + x] =
                                Pixels.interpolate(shadeLand[h + x], shadowColor, 0.4f);
                    }
                }
                boolean cliff = false;
                // Scans up to 11 samples to the left for one higher by more than k *
                // slopeThreshold. k=0 can never pass, since 0 > 0 is false. With a threshold of 1,
                // a sample 3 to the left that is 5 higher marks a cliff.
                for (int k = 0; k < 12; k++) {
                    if ((heightAt(x - k, y) - heightAt(x, y)) > ((float) k) * slopeThreshold) {
                        cliff = true;
                    }
                }
                // Sea texels under land or on cliffs are darkened by 50; land texels are darkened
                // only on cliffs.
                if (heightAt(x, y) > 0.0f || cliff) {
                    shadeSea[h + x] = Pixels.brighten(shadeSea[h + x], -50);
                }
                if (cliff) {
                    shadeLand[h + x] = Pixels.brighten(shadeLand[h + x], -50);
                }
            }
        }
        // Apply textures.
        SurfaceRenderer api = engine.getRenderer();
        int opacity;
        {
            // With the tex2DModulateX2 capability, the images are used unchanged with opacity 5.
            // Otherwise every texel goes through fadeRgbChannels(…, 2.0f) and opacity 3 is used.
            if (api.getCapabilities().getBoolean("tex2DModulateX2")) {
                opacity = 5;
            } else {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        shadeSea[row * width + col] =
                                Pixels.fadeRgbChannels(shadeSea[width * row + col], 2.0f);
                        shadeLand[row * width + col] =
                                Pixels.fadeRgbChannels(shadeLand[width * row + col], 2.0f);
                    }
                }
                opacity = 3;
            }
        }
        ImageLoaderBase loader = api.getImageLoader();
        seaShadeTex = loader.createTexture(shadeSea, width, height);
        landShadeTex = loader.createTexture(shadeLand, width, height);
        seaShadeTex.setName("Terrain_shadeSeaImg");
        landShadeTex.setName("Terrain_shadeLandImg");
        // Each material takes its detail set as child 0 and its shade set as child 1. Only the
        // shade sets receive the opacity chosen above, and only the sea detail set gets
        // setOffset(1, 1).
        TexturedShape seaShadeSet = context.createStateSet(seaShadeTex);
        TexturedShape landShadeSet = context.createStateSet(landShadeTex);
        TexturedShape seaDetailSet = context.createStateSet(seaDetailTex);
        TexturedShape landDetailSet = context.createStateSet(landDetailTex);
        seaDetailSet.setDefaultColor();
        landDetailSet.setDefaultColor();
        seaDetailSet.setOffset(1, 1);
        seaShadeSet.setAlpha(opacity);
        seaMat.setChild(0, seaDetailSet);
        seaMat.setChild(1, seaShadeSet);
        landShadeSet.setAlpha(opacity);
        landMat.setChild(0, landDetailSet);
        landMat.setChild(1, landShadeSet);
    }

    // ============= Heightmap computation ==============
    private static float[] computeHeights(
            int[] colors, int w, int h, int res, int seed) {
        NoiseGenerator gen = new NoiseGenerator(seed);
        byte[] noise = gen.generate(w, h, res);
        float[] map = new float[w * h];
        int offset = 0;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Noise bytes are signed, so heights range from -148 to 107 before smoothing.
                // Pixels whose channel 3 equals 0xff are forced to exactly 0, which the mesh
                // builder treats as flat.
                if (Pixels.channel(colors[offset], 3) != 0xff) map[offset] = noise[offset] - SEA_LEVEL;
                else map[offset] = 0.0f;
                offset++;
            }
        }
        // Smooth.
        smoothHeights(map, w, h, 2);
        return map;
    }

    // ============= Tile creation ==============
    private SortGroup[] buildTiles() {
        RenderPipeline api = engine;
        int offset;
        SortGroup[] result = new SortGroup[tilesX * tilesY];
        for (int ty = 0; ty < tilesY; ty++) {
            for (int tx = 0; tx < tilesX; tx++) {
                // The tile id, such as "[2,3]", is used only in node names.
                String id = "[" + tx + "," + ty + "]";
                offset = tx * VERTS_PER_TILE;
                int pos = ty * VERTS_PER_TILE;
                // Build lo-res mesh (step=2) and hi-res mesh (step=1).
                VertexBuffer lo = buildTileMesh(api, offset, pos, 2);
                VertexBuffer hi = buildTileMesh(api, offset, pos, 1);
                MorphMesh detail = null;
                MorphMesh detailHi = null;
                if (lo != null) {
                    lo.setColor(sceneLight);
                    detail = api.createMeshFromBuffers(lo, tileMaterial, landMaterial);
                    detail.setName("Terrain_lo" + id);
                    // Vertices are already relative to the group origin, because buildTileMesh
                    // subtracts the same offset, so the group's matrix alone places them.
                    detail.setMatrix(null);
                }
                if (hi != null) {
                    hi.setColor(sceneLight);
                    detailHi = api.createMeshFromBuffers(hi, tileMaterial, landMaterial);
                    detailHi.setName("Terrain_hi" + id);
                    detailHi.setMatrix(null);
                }
                // A tile with no mesh at either level gets no group, and its slot in the result
                // stays null. tileAt can therefore return null inside the map.
                if (detail != null || detailHi != null) {
                    SortGroup group = (SortGroup) api.createNodeOfKind(2);
                    group.setName("Terrain" + id);
                    group.setSortMode(1);
                    Transform mtx = new TranslatedTransform();
                    // Example: tx=1 gives 16 * 25 + 200 = 600. The +200 matches the one subtracted
                    // in buildTileMesh, so the offsets cancel.
                    mtx.setTranslation(
                            offset * VERT_SPACING + 200.0f,
                            0.0f,
                            pos * VERT_SPACING + 200.0f);
                    group.setMatrix(mtx);
                    if (detail != null) {
                        // The coarse level gets Float.MAX_VALUE and the fine level gets the static
                        // viewDistance read now. Calling setViewDistance later affects only tiles
                        // built afterwards.
                        detail.setOpacity(Float.MAX_VALUE);
                        group.insertChild(0, detail);
                    }
                    if (detailHi != null) {
                        detailHi.setOpacity(viewDistance);
                        group.insertChild(1, detailHi);
                    }
                    // Stored in row-major order through tileIndex.
                    result[tileIndex(tx, ty)] = group;
                }
            }
        }
        return result;
    }

    private VertexBuffer buildTileMesh(
            RenderPipeline api, int offX, int offY, int step) {
        // Columns and rows run from the offset to offset + 16 inclusive, so neighbouring tiles
        // share their edge samples. Reads past the map edge are clamped. Pass 1 only counts
        // vertices and pass 2 writes into arrays of exactly that size, so the two passes must
        // follow identical branching.
        int pointCount = 0, maxX = offX + VERTS_PER_TILE, maxY = offY + VERTS_PER_TILE;
        boolean first = true, holeChk2 = false, holeChk = false;
        // First pass: count vertices needed.
        for (int y = offY; y <= maxY; y += step) {
            for (int i = offX; i <= maxX; i += step) {
                int nx = i + step, ny = y + step;
                // A quad whose four corners are all flat is skipped.
                boolean empty =
                        heightAt(i, y) == 0.0f && curvatureAt(i, y) == 0.0f
                                && heightAt(nx, y) == 0.0f && curvatureAt(nx, y) == 0.0f
                                && heightAt(i, ny) == 0.0f && curvatureAt(i, ny) == 0.0f
                                && heightAt(nx, ny) == 0.0f && curvatureAt(nx, ny) == 0.0f;
                boolean rightEdgeFlat =
                        heightAt(nx, y) == 0.0f && curvatureAt(nx, y) == 0.0f
                                && heightAt(nx, ny) == 0.0f && curvatureAt(nx, ny) == 0.0f;
                // holeChk2 means a strip run is open on this row. holeChk means a run has closed,
                // so the next run must first repeat the previous vertex.
                if (empty) {
                    if (holeChk2) {
                        holeChk = true;
                        holeChk2 = false;
                    }
                } else if (holeChk2
                        || (!holeChk2 && i != maxX && !rightEdgeFlat)) {
                    if (holeChk) {
                        ++pointCount;
                        holeChk = false;
                    }
                    if (!holeChk2) {
                        // Every run after the first costs one restart vertex, plus one more when
                        // holeChk is pending; these join the runs into one strip. Example with
                        // step 1 and no flat quads: row one gives 17 * 2 = 34, row two gives 1 + 1
                        // + 34 = 36, for 70 in total.
                        if (!first) ++pointCount;
                        else first = false;
                        holeChk2 = true;
                    }
                    // Two vertices per quad column.
                    pointCount = pointCount + 1 + 1;
                }
            }
            // A run never continues across rows. Closing it here makes the next row start with the
            // joining vertices.
            if (holeChk2) {
                holeChk = true;
                holeChk2 = false;
            }
        }
        // An entirely flat tile yields no buffer.
        if (pointCount == 0) return null;
        // Allocate buffers.
        float mdx = -(offX * VERT_SPACING + 200.0f);
        float mdz = -(offY * VERT_SPACING + 200.0f);
        float[] positions = new float[pointCount * 3];
        float[] uv1 = new float[pointCount * 2];
        float[] uv2 = new float[pointCount * 2];
        // Second pass: build mesh data.
        first = true;
        holeChk2 = false;
        holeChk = false;
        int posIndex = 0, buffer = 0, uv2Index = 0;
        // The offY parameter is reused as the row counter in this pass.
        for (; offY <= maxY; offY += step) {
            for (int i = offX; i <= maxX; i += step) {
                int nx = i + step, ny = offY + step;
                boolean empty =
                        heightAt(i, offY) == 0.0f && curvatureAt(i, offY) == 0.0f
                                && heightAt(nx, offY) == 0.0f && curvatureAt(nx, offY) == 0.0f
                                && heightAt(i, ny) == 0.0f && curvatureAt(i, ny) == 0.0f
                                && heightAt(nx, ny) == 0.0f && curvatureAt(nx, ny) == 0.0f;
                boolean rightEdgeFlat =
                        heightAt(nx, offY) == 0.0f && curvatureAt(nx, offY) == 0.0f
                                && heightAt(nx, ny) == 0.0f && curvatureAt(nx, ny) == 0.0f;
                if (empty) {
                    if (holeChk2) {
                        holeChk2 = false;
                        holeChk = true;
                    }
                } else if (holeChk2
                        || (!holeChk2 && i != maxX && !rightEdgeFlat)) {
                    if (holeChk) {
                        // Degenerate vertex: repeat the last emitted one.
                        System.arraycopy(scratchVertex, 0, positions, posIndex, 3);
                        posIndex += 3;
                        uv1[buffer++] = 0.0f;
                        uv1[buffer++] = 0.0f;
                        uv2[uv2Index++] = 0.0f;
                        uv2[uv2Index++] = 0.0f;
                        holeChk = false;
                    }
                    if (!holeChk2) {
                        if (first) first = false;
                        else {
                            // Restart triangle strip (degenerate vertex).
                            positions[posIndex++] = i * VERT_SPACING + mdx;
                            positions[posIndex++] = heightAt(i, offY);
                            positions[posIndex++] = offY * VERT_SPACING + mdz;
                            // The detail u coordinate alternates 0 and 1 per quad. With step 2,
                            // i=18 gives 9 % 2 = 1.
                            uv1[buffer++] = i / step % 2;
                            uv1[buffer++] = 0.0f;
                            // The shading u/v coordinates span 0 to 1 across the whole map, so the
                            // sample at i = width - 1 maps to 1.
                            uv2[uv2Index++] = (float) i / (width - 1);
                            uv2[uv2Index++] = (float) offY / (height - 1);
                        }
                        holeChk2 = true;
                    }
                    // Emit two vertices (top and bottom of quad).
                    float px = positions[posIndex++] = i * VERT_SPACING + mdx;
                    positions[posIndex++] = heightAt(i, offY);
                    float pz = positions[posIndex++] = offY * VERT_SPACING + mdz;
                    float tx = (uv1[buffer++] = i / step % 2);
                    uv1[buffer++] = 0.0f;
                    uv2[uv2Index++] = (float) i / (width - 1);
                    uv2[uv2Index++] = (float) offY / (height - 1);
                    // scratchVertex is updated to this bottom vertex, the one step rows down, so a
                    // later gap can repeat it.
                    scratchVertex[0] = px;
                    scratchVertex[1] = heightAt(i, offY + step);
                    scratchVertex[2] = pz + step * VERT_SPACING;
                    System.arraycopy(scratchVertex, 0, positions, posIndex, 3);
                    posIndex += 3;
                    uv1[buffer++] = tx;
                    uv1[buffer++] = 1.0f;
                    uv2[uv2Index++] = (float) i / (width - 1);
                    uv2[uv2Index++] = (float) (offY + 1) / (height - 1);
                }
            }
            if (holeChk2) {
                holeChk2 = false;
                holeChk = true;
            }
        }
        // createTileMesh wraps the position array and both UV arrays; flush is then called before
        // the buffer is returned.
        VertexBuffer mesh = createTileMesh(api, positions, uv1, uv2);
        mesh.flush();
        return mesh;
    }

    /** Build sea mesh node (4 corner vertices). */
    private SceneNode buildSeaNode() {
        int count = seaVertexCount;
        float[] seaPositions = new float[count * 3];
        float[] seaUv1 = new float[count * 2];
        float[] seaUv2 = new float[count * 2];
        // The four sea corners cover the map from 0 to width*25 and 0 to height*25 at y 0.5, with
        // no tile offset. They are ordered as two rows of two, like the strips above.
        Vector3.writeVector(seaPositions, 0.0f, 0.5f, 0.0f, 0);
        seaUv1[0] = 0.0f;
        seaUv1[1] = 0.0f;
        seaUv2[0] = 0.0f;
        seaUv2[1] = 0.0f;
        Vector3.writeVector(seaPositions, 0.0f, 0.5f, height * VERT_SPACING, 3);
        seaUv1[2] = 0.0f;
        // uv1 repeats the sea detail texture once per sample, while uv2 spans 0 to 1 to map the
        // whole shade texture once.
        seaUv1[3] = (float) height;
        seaUv2[2] = 0.0f;
        seaUv2[3] = 1.0f;
        Vector3.writeVector(
                seaPositions,
                width * VERT_SPACING,
                0.5f,
                0.0f,
                6);
        seaUv1[4] = (float) width;
        seaUv1[5] = 0.0f;
        seaUv2[4] = 1.0f;
        seaUv2[5] = 0.0f;
        Vector3.writeVector(
                seaPositions,
                width * VERT_SPACING,
                0.5f,
                height * VERT_SPACING,
                9);
        seaUv1[6] = (float) width;
        seaUv1[7] = (float) height;
        seaUv2[6] = 1.0f;
        seaUv2[7] = 1.0f;
        RenderPipeline api = engine;
        VertexBuffer mesh = createTileMesh(api, seaPositions, seaUv1, seaUv2);
        mesh.setColor(sceneLight);
        MorphMesh n = api.createMeshFromBuffers(mesh, tileMaterial, seaMaterial);
        n.setName("Sea");
        n.setMatrix(null);
        n.reset();
        return n;
    }

    private VertexBuffer createTileMesh(
            RenderPipeline api, float[] md,
            float[] uv1,
            float[] uv2) {
        // Positions are passed as a three-component array, and the two UV sets as two-component
        // arrays with a different kind argument.
        return api.createMaterialWithBindings(
                api.createVertexArrayOfCount(1, md, 3, null),
                null,
                null,
                new VertexArray[]{
                        api.createVertexArrayOfCount(5, uv1, 2, null),
                        api.createVertexArrayOfCount(5, uv2, 2, null)
                },
                0);
    }

    // ============= Decoration setup ==============
    private void setupDecorations(Stats stats) {
        // sceneLight is assigned here, so tile and sea meshes built later pick it up.
        sceneLight = stats.sceneLight;
        ObjectFactory pool = engine;
        Transform2D primary = (Transform2D) pool.createSimpleObject(403);
        primary.setOrder(0);
        primary.setValue(0, stats.primaryValue);
        Transform2D secondary = (Transform2D) pool.createSimpleObject(403);
        secondary.setOrder(1);
        secondary.setValue(0, stats.secondaryValue);
        secondary.setScaleX(stats.secondaryScale);
        Transform mtx = secondary.getMatrix();
        // The secondary transform is rotated by -1.8849558 rad (-108 degrees) about Y, then by
        // -0.7853982 rad (-45 degrees) about Z.
        mtx.setRotation(1, -1.8849558f, 0.0f, 1.0f, 0.0f);
        mtx.setRotation(1, -0.7853982f, 0.0f, 0.0f, 1.0f);
        EntityList decorations = new EntityList(2);
        decorations.add(primary);
        decorations.add(secondary);
        this.decorations = decorations;
    }

    // ============= Color-to-type mappings ==============
    private static int colorToObjectType(int c) {
        // Matches full ARGB values exactly, so a pixel whose alpha is not 0xFF never matches.
        // Unknown colors return -1.
        switch (c) {
            case 0xFF0094FF:
                return 11;
            case 0xFF00FFFF:
                return 17;
            case 0xFF4800FF:
                return 16;
            case 0xFF7F0037:
                return 13;
            case 0xFF8000FF:
                return 8;
            case 0xFFFF0000:
                return 0;
            case 0xFFFF006E:
                return 10;
            case 0xFFFF00DC:
                return 12;
            case 0xFFFFD800:
                return 15;
        }
        return -1;
    }

    /**
     * Shared by buildShading, for darkening, and spawnObjects, for deposits; any color not listed
     * returns -1.
     */
    private static int colorToResourceType(int c) {
        switch (c) {
            case 0xFF008000:
                return 1;
            case 0xFF00FF00:
                return 2;
            case 0xFF00FF80:
                return 0;
            case 0xFF808080:
                return 4;
            case 0xFFFF8000:
                return 3;
        }
        return -1;
    }

    /** Parse colormap and spawn unit objects + resource deposits. */
    public static void spawnObjects(
            int[] colors,
            int width,
            int height,
            EntityList deposits,
            EntityList objects) {
        // Deposit jitter comes from newRandom, not from the terrain seed.
        Random r = MathUtil.newRandom();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = colors[y * width + x];
                // z holds the world x position and w the world z position.
                float z = x * VERT_SPACING, w = y * VERT_SPACING;
                int a = colorToObjectType(c);
                // Object colors are checked first, so a pixel yields at most one spawn. Objects
                // are never jittered.
                if (a != -1) {
                    // Objects.
                    objects.add(new Spawn(z, w, 20006, a));
                } else {
                    // Resources.
                    a = colorToResourceType(c);
                    if (a != -1) {
                        // Offsets are in [-12, 12], less than half of one 25-unit cell.
                        z += (r.nextInt(25) - 12);
                        w += (r.nextInt(25) - 12);
                        deposits.add(new Spawn(z, w, 20004, a));
                    }
                }
            }
        }
    }

    // ============= Level colormap definitions ==============
    public static int colorForLevel(int type) {
        // Any level type other than 1, 2 or 3 falls back to the final color.
        switch (type) {
            case 1:
                return 0xFF00FF00;
            case 2:
                return 0xFFDCDCFF;
            case 3:
                return 0xFFD3D3D3;
        }
        return 0xFFF0E68C;
    }

    public static float getViewDistance() {
        return viewDistance;
    }

    public static void setViewDistance(int i) {
        // Values up to 1 give 800, 2 and 3 give 1200, and 4 or more give 3200. The value is static
        // and shared by every instance.
        viewDistance =
                (i <= 1 ? 800 : i < 4 ? 1200 : 3200);
    }

    @Override
    protected ArrayFactory createChildList() {
        return NodeArrayFactory.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Only the shade textures are destroyed; the detail textures came from the constructor.
        // The null check covers destruction before load.
        super.onDestroy();
        if (seaShadeTex != null) {
            seaShadeTex.destroy();
            landShadeTex.destroy();
        }
    }

    /** Convert tile coordinates to flat array index. */
    private final int tileIndex(int x, int y) {
        // Row-major order: with tilesX 4, tile (1, 2) gives index 9.
        return y * tilesX + x;
    }

    /**
     * Static default; buildTiles reads it when setting each fine mesh.
     */
    private static float viewDistance = 800.0f;

    /** Temp vertex buffer reused across tile builds. */
    private static final float[] scratchVertex = new float[3];
    /** Light blue tint (173, 216, 230) used for ridges and shorelines. */
    private static final int shadowColor = Pixels.rgb(173, 216, 230);

    /**
     * Example: x=950 gives 950 / 25 / 16 = 2.375, which truncates to tile 2. Slightly negative
     * coordinates also truncate to 0.
     */
    protected SceneNode tileAt(float x, float z) {
        int tx = (int) (x / VERT_SPACING / VERTS_PER_TILE);
        int tz = (int) (z / VERT_SPACING / VERTS_PER_TILE);
        if (tx > -1 && tz > -1 && tx < tilesWide && tz < tilesHigh) {
            return tiles[tileIndex(tx, tz)];
        }
        return null;
    }

    /**
     * Set in load to the same values as tilesX and tilesY.
     */
    int tilesWide = 0;
    int tilesHigh = 0;

    /**
     * Index 0 selects the coarse level and 1 the fine level, matching the insertChild order in
     * buildTiles.
     */
    protected SceneNode tileChildAt(float x, float z, int i) {
        SceneNode node = tileAt(x, z);
        if (node == null) return null;
        return node.getChildAt(i);
    }
}
