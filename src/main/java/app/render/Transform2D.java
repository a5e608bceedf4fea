/*
 * Scene node storing an order, an x scale, an angle in radians, a skew and a translation. These
 * values are set directly, through numeric value codes, or by a binary loader, and copies
 * duplicate every field.
 */
package app.render;

import app.loader.AbstractBinaryLoader;
import app.scene3.Stage;
import app.vecmath.Vector4Utils;
import java.io.DataInput;
import java.io.IOException;

/**
 * A scene node holding an order, x scale, angle, skew and translation.
 */

public class Transform2D extends Node3D {

	protected static final float[] defaultMatrix = Vector4Utils.ORIGIN_W;

	protected static final float[] defaultVector = {0, 0, 1, 0};

    private int order;

    private float angle;
    protected float skew;
    /** Scale on x axis */
    private float scaleX;

    private float translateX, translateY, translateZ;

    public Transform2D(Transform2D source) {
        super(source);

		order = source.order;

		scaleX = source.scaleX;
		angle = source.angle;
		skew = source.skew;

        translateX = source.translateX;
        translateY = source.translateY;
        translateZ = source.translateZ;
	}

    public Transform2D(Stage owner) {
        super(owner, 403);
        setDirty(2, 4);
		// Color slot 0 starts as full red, green and blue (0xFFFFFF).
		setColor(0, 0xFF << 16|0xFF << 8|0xFF);

        order = 1;
        scaleX = 1;
        // Defaults are order 1, x scale 1, translation (1, 0, 0) and an angle of 0.7853982
        // radians, which is 45 degrees.
        translateX = 1;
        angle = 0.7853982f;
        skew = 0.f;
    }

    /** Gets the x scale. */
    public final float getScaleX() {
		return scaleX;
	}

    /** Gets the order value. */
    public final int getOrder() {
		return order;
	}

    @Override
    public Object copy() {
		return new Transform2D(this);
	}

    @Override
    public boolean applyValue(int type, float[] value) {
        boolean done = super.applyValue(type, value);
		// Codes the base node accepts take priority; only codes it rejects are tried here.
		if(!done)
		{
			switch(type)
			{
			case 106:
				setScaleX(value[0]);
				break;
			case 111:
				// degrees to radians
				setAngle(value[0] * 0.017453292f);
				break;
			case 112:
				setSkew(value[0]);
				break;
			default:
				// Unknown codes return false so the caller sees that nothing was applied.
				return done;
			}
			return true;
		}
		return done;
	}

    public void setTranslation(float x, float y, float z) {
        translateX = x;
        translateY = y;
        translateZ = z;
	}

    /** Sets the x scale. */
    public void setScaleX(float scale) {
		scaleX = scale;
	}

    /** Sets the order value. */
    public void setOrder(int order) {
		this.order = order;
	}

    public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setSkew(float skew) {
		this.skew = skew;
	}

    @Override
    public void readFrom(DataInput alpha, AbstractBinaryLoader loader)
		throws IOException
	{
		super.readFrom(alpha, loader);
		// Base fields are read before the loader converts the extended data under code 403, the
		// type the constructor passes.
		loader.convertItem(403, this, alpha);
	}
}
