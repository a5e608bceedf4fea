/*
 * Base for particle systems that keep particles in parallel per-slot arrays, where a slot is free
 * when its lifetime is Integer.MIN_VALUE. allocate creates only the arrays whose bits are set in
 * flag group 6. addParticle fills the first free slot, or evicts the oldest particle when flag
 * group 3 bit 16 is set. onStatusChanged calls the subclass advance, then adds the elapsed
 * milliseconds to each live lifetime, then runs the optional emit period. Color layout is read
 * once from the device config into static fields shared by every instance. allocate must run
 * before any particle is added or stepped.
 */
package app.particles;

import app.config.AppConfig;
import app.geometry.BoundingBox;
import app.graphics.Pixels;
import app.graphics.TwoColorNode;
import app.graphics.ViewContext;
import app.math.MathUtil;
import app.scene3.GameObject;
import app.util.ArrayUtil;
import app.vecmath.Vector3;

public abstract class ParticleSystem extends TwoColorNode {
    /**
     * The value -1 means the shared color layout has not yet been read; the first constructor
     * fills this and the other static fields.
     */
    protected static int colorFormat = -1;
    /**
     * colorSize is the number of bytes per particle color, and alphaOffset is the index of the
     * alpha byte within one color.
     */
    protected static int colorSize, alphaOffset = -1;
    protected static boolean alphaPremultiply;
    /**
     * One-color conversion buffer shared by all instances, used by addParticle, allocate and
     * premultiplied rendering.
     */
    protected static byte[] scratchColor;
    private GameObject texture;
    private float[] positions;
    private float[] velocities;
    private float[] rotations;
    private float[] rotationSpeeds;
    private float[] sizes;
    /**
     * Age in milliseconds per slot; Integer.MIN_VALUE marks a free slot.
     */
    private int[] lifetimes;
    private int[] ages;
    private byte[] colors;
    private byte[] textureIndices;
    private short[] shortValues;
    private byte[] flags;
    /**
     * Number of slots whose lifetime is not Integer.MIN_VALUE; the slot scans stop after counting
     * this many.
     */
    private int liveCount;
    private int emitTimer;
    private int maxDuration = 1000;
    /**
     * Integer.MIN_VALUE turns off the periodic reset or shape refresh in onStatusChanged.
     */
    private int emitPeriod = Integer.MIN_VALUE;
    private final EmitterBase[] emitters;
    private final int rotationMode;
    /**
     * color1 converted to the device's vertex color bytes; only its alpha byte is read, through
     * getAlpha2.
     */
    private final byte[] defaultColor;

    ParticleSystem(ViewContext context, int type, int label, int backMask, int flags, EmitterBase[] emitters, int rotationMode, int color1, int color2) {
        super(context, type, label, backMask);
        setRenderMode(1);
        setFlag(3, 8);
        if (colorFormat == -1) {
            AppConfig config = context.getPipeline().getDevice().getConfig();
            colorSize = Pixels.channelCount(colorFormat = config.getInt("vertexColorFormat"));
            alphaOffset = Pixels.rotateChannel(colorFormat, 3);
            alphaPremultiply = config.getBoolean("tex2DAlphaPremultiplyPreferred");
            scratchColor = new byte[colorSize];
        }
        this.emitters = emitters;
        // With more than one emitter, bit 256 is set so textureIndices is allocated to record
        // which emitter's model each particle uses.
        if (emitters.length > 1) {
            flags |= 256;
        }
        this.rotationMode = rotationMode;
        // Bits 1 and 32 are always added so positions and lifetimes exist, and bit 4 (rotations)
        // is added when rotationMode is not -1. For example, flags 179 with mode -1 stay 179.
        setFlag(6, (rotationMode != -1 ? flags | 4 : flags) | 32 | 1);
        defaultColor = new byte[colorSize];
        Pixels.writeBytes(color1, ParticleSystem.colorFormat, defaultColor, 0);
        // color2 becomes color slot 0, which add and allocate use as the default particle color.
        setColor(0, color2);
    }

    // slot of the live particle with the greatest age, or -1 if none is alive
    private int findOldest() {
        if (liveCount == 0) {
            return -1;
        }
        int slot = 0;
        int oldestAge = 0;
        int found = 0;
        // Only a strictly greater age replaces the current pick, so ties keep the lowest slot.
        for (int i = 0; found < this.liveCount; ++i) {
            int age = this.lifetimes[i];
            if (age != Integer.MIN_VALUE) {
                if (age > oldestAge) {
                    slot = i;
                    oldestAge = age;
                }
                found++;
            }
        }
        return slot;
    }

    /**
     * Adds a particle using color slot 0, with zero for the texture index, short value and extra
     * byte.
     */
    public final int add(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        return addParticle(f, f2, f3, f4, f5, f6, f7, getColor(0), 0, 0, 0);
    }

    public int addParticle(float x, float y, float z, float vx, float vy, float vz, float size, int argb, int dummy, int dummy2, int extra) {
        // First free slot, or -1 when every slot is live.
        int i = ArrayUtil.indexOf(lifetimes, Integer.MIN_VALUE);
        // A full system evicts its oldest particle only when flag group 3 bit 16 is set; otherwise
        // nothing is stored and -1 is returned.
        if (i == -1 && hasFlag(3, 16)) {
            i = findOldest();
            removeParticle(i);
        }
        if (i != -1) {
            int slot1 = i * 3;
            positions[slot1 + 0] = x;
            positions[slot1 + 1] = y;
            positions[slot1 + 2] = z;
            if (velocities != null) {
                velocities[slot1 + 0] = vx;
                velocities[slot1 + 1] = vy;
                velocities[slot1 + 2] = vz;
            }
            if (sizes != null) {
                sizes[i] = size;
            }
            // Lifetime 0 marks the slot as live and starts its age.
            lifetimes[i] = 0;
            if (colors != null) {
                // Converts argb to the device color layout in the shared scratch buffer, then
                // copies colorSize bytes to offset i * colorSize.
                Pixels.writeBytes(argb, colorFormat, scratchColor, 0);
                System.arraycopy(scratchColor, 0, colors, i * colorSize, colorSize);
            }
            if (textureIndices != null) {
                textureIndices[i] = (byte) dummy;
            }
            if (shortValues != null) {
                shortValues[i] = (short) dummy2;
            }
            if (flags != null) {
                flags[i] = (byte) extra;
            }
            ++liveCount;
            // When flag group 2 bit 262144 is set, the node's shape is grown to take in a cube
            // around the new particle, or started from that cube if there is no shape yet.
            if (this.hasFlag(2, 262144)) {
                BoundingBox bbox = getShape();
                BoundingBox box2 = BoundingBox.obtain();
                box2.setCube(x, y, z, size);
                if (bbox != null) {
                    if (bbox.relation(box2) != 2) {
                        box2.includeBox(bbox);
                        setShape(box2);
                    }
                } else {
                    setShape(box2);
                }
                invalidate();
                BoundingBox.clearPool();
            }
        }
        // Returns the slot used, or -1 when the particle was dropped.
        return i;
    }

    protected abstract void drawParticles(BoundingBox box);

    @Override
    protected BoundingBox applyFilter(BoundingBox box, BoundingBox result) {
        // Ignores the incoming box and fills result from the live particles through drawState.
        drawState(result);
        return result;
    }

    protected final int[] getLifetimes() {
        return lifetimes;
    }

    protected final byte[] getColors() {
        return colors;
    }

    protected final int getAlpha2() {
        // The mask turns the signed byte into 0..255; for example, byte -56 gives 200.
        return defaultColor[alphaOffset] & 255;
    }

    protected final short[] getShortValues() {
        return shortValues;
    }

    protected final byte[] getFlags() {
        return flags;
    }

    public final int getLiveCount() {
        return liveCount;
    }

    public final int getEmitterParticleCount(int index) {
        return emitters[index].getParticleCount();
    }

    public final int getEmitterCount() {
        return emitters.length;
    }

    protected final int getRotationComponents() {
        // initRotations steps through the rotations array by this many floats per particle.
        return MathUtil.blendModeA(rotationMode);
    }

    protected int getRotationSpeedComponents() {
        return MathUtil.blendModeB(rotationMode);
    }

    protected final byte[] getTextureIndices() {
        return textureIndices;
    }

    protected final float[] getPositions() {
        return positions;
    }

    protected final float[] getVelocities() {
        return velocities;
    }

    protected final float[] getSizes() {
        return sizes;
    }

    protected final float[] getAngles() {
        return rotations;
    }

    public void removeParticle(int slot) {
        // Only the lifetime is cleared; the slot's other array values stay until the next
        // addParticle reuses the slot. onEmpty runs when the last particle goes.
        lifetimes[slot] = Integer.MIN_VALUE;
        liveCount--;
        if (liveCount == 0) {
            onEmpty();
        }
    }

    public void removeAll() {
        int i = 0;
        // Walks slots from 0 until liveCount reaches zero, so the final removal triggers onEmpty.
        while (liveCount > 0) {
            if (lifetimes[i] != Integer.MIN_VALUE) {
                removeParticle(i);
            }
            i++;
        }
    }

    protected abstract void advance(float seconds);

    protected void initRotations() {
        int i = 0;
        float[] rotations = this.rotations;
        int rotationComponentCount = getRotationComponents();
        // Mode 3 writes one random angle in radians at the start of each particle's block. Mode 2
        // writes an angle plus a random direction, four floats per particle. Other modes leave the
        // array untouched.
        if (this.rotationMode == 3) {
            while (i < rotations.length) {
                rotations[i] = MathUtil.nextFloatUniform() * (float) Math.PI * 2;
                i += rotationComponentCount;
            }
        } else if (this.rotationMode == 2) {
            Vector3 vector3f = Vector3.obtain();
            while (i < rotations.length) {
                vector3f.setRandomDirection();
                rotations[i++] = MathUtil.nextFloatUniform() * (float) Math.PI * 2;
                rotations[i++] = vector3f.x;
                rotations[i++] = vector3f.y;
                rotations[i++] = vector3f.z;
            }
            // Returns the vector obtained above.
            Vector3.releaseOne();
        }
    }

    protected abstract void initRotationSpeeds();

    /**
     * Fills every speed with a uniform value scaled into the span starting at min. With
     * plusOrMinus, a coin from nextIntUniform(2) flips the sign; for example, min 1, max 3 and
     * uniform 0.5 give 2, or -2 when the coin is 0.
     */
    protected void randomizeRotationSpeeds(float min, float max, boolean plusOrMinus) {
        float[] speeds = rotationSpeeds;
        float range = max - min;
        int i = 0;
        if (plusOrMinus) {
            while (i < speeds.length) {
                float speed = MathUtil.nextFloatUniform() * range + min;
                speed = MathUtil.nextIntUniform(2) == 0 ? -speed : speed;
                speeds[i++] = speed;
            }
        } else {
            while (i < speeds.length) {
                speeds[i++] = MathUtil.nextFloatUniform() * range + min;
            }
        }
    }

    protected void initRandoms() {
        initRotations();
        if (rotationSpeeds != null) {
            initRotationSpeeds();
        }
    }

    /**
     * Setting a period also restarts the timer.
     */
    public void setEmitPeriod(int period) {
        emitPeriod = period;
        emitTimer = 0;
    }

    /**
     * Does nothing when flag group 2 bit 2048 is set. When bit 4 is set, the node is reset;
     * otherwise an existing shape is replaced with the empty box.
     */
    protected void onEmpty() {
        if (!hasFlag(2, 2048)) {
            if (hasFlag(2, 4)) {
                reset();
            } else if (getShape() != null) {
                setShape(BoundingBox.EMPTY);
            }
        }
    }

    public void setTexture(GameObject texture) {
        this.texture = texture;
    }

    /**
     * Creates only the arrays whose flag group 6 bit is set, replacing any existing ones.
     * Positions and velocities hold 3 floats per particle, and the rotation arrays hold a per-mode
     * count. For example, count 100 gives 300 position floats.
     */
    public void allocate(int count) {
        int numCoords = count * 3;
        if (hasFlag(6, 1)) {
            positions = new float[numCoords];
        }
        if (hasFlag(6, 2)) {
            velocities = new float[numCoords];
        }
        if (hasFlag(6, 16)) {
            sizes = new float[count];
        }
        if (hasFlag(6, 4)) {
            rotations = new float[getRotationComponents() * count];
        }
        if (hasFlag(6, 8)) {
            rotationSpeeds = new float[getRotationSpeedComponents() * count];
        }
        if (hasFlag(6, 32)) {
            lifetimes = new int[count];
            // Every slot starts free.
            ArrayUtil.fill(lifetimes, Integer.MIN_VALUE, 0, lifetimes.length);
        }
        if (hasFlag(6, 64)) {
            ages = new int[count];
            ArrayUtil.fill(ages, Integer.MIN_VALUE, 0, ages.length);
        }
        if (hasFlag(6, 128)) {
            colors = new byte[colorSize * count];
            Pixels.writeBytes(getColor(0), colorFormat, scratchColor, 0);
            // Every slot's color starts as color slot 0.
            ArrayUtil.fillRepeated(colors, scratchColor, 0, count);
        }
        if (hasFlag(6, 256)) {
            textureIndices = new byte[count];
        }
        if (hasFlag(6, 512)) {
            shortValues = new short[count];
        }
        if (hasFlag(6, 1024)) {
            flags = new byte[count];
        }
        // The new lifetimes are all free, so the count restarts at 0. onEmpty then resets the node
        // or clears its shape.
        liveCount = 0;
        onEmpty();
    }

    protected void drawState(BoundingBox box) {
        // With no particles the box is cleared; otherwise it is emptied and the subclass grows it
        // over each live particle.
        if (liveCount == 0) {
            box.clear();
        } else {
            box.setEmpty();
            drawParticles(box);
        }
    }

    public final GameObject getTexture() {
        return texture;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Removing leftover particles fires onEmpty. onEmpty is also called directly for a system
        // that was already empty, and rotations are re-randomized.
        if (liveCount > 0) {
            removeAll();
        }
        onEmpty();
        if (rotations != null) {
            initRandoms();
        }
    }

    @Override
    protected int getMode() {
        return 7;
    }

    @Override
    protected void onStatusChanged(int deltaTime) {
        super.onStatusChanged(deltaTime);
        if (liveCount > 0) {
            // Milliseconds become seconds for advance; for example, 16 ms gives 0.016.
            advance((float) deltaTime / 1000.0f);
        }
        // Ages grow after advance, so advance sees each particle's age from before this step.
        // Slots freed by advance are already marked free and are skipped.
        int numLive = 0;
        for (int slot = 0; numLive < liveCount; ++slot) {
            if (lifetimes[slot] != Integer.MIN_VALUE) {
                int[] array = lifetimes;
                int n = slot;
                array[n] += deltaTime;
                numLive++;
            }
        }
        if (emitPeriod != Integer.MIN_VALUE) {
            // Subtracting the period keeps the overshoot; for example, period 500 with the timer
            // at 520 leaves 20. The node is then either reset or has its shape recomputed from the
            // live particles.
            emitTimer += deltaTime;
            if (emitTimer >= emitPeriod) {
                emitTimer -= emitPeriod;
                if (hasFlag(2, 4)) {
                    reset();
                } else {
                    BoundingBox box = BoundingBox.obtain();
                    drawState(box);
                    setShape(box);
                    BoundingBox.clearPool();
                }
            }
        }
    }
}
