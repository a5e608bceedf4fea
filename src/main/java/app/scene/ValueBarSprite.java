/*
 * A decorated bar view whose applyBounds ignores the given box and chains its children from the
 * origin, using its item limit, scale and property-3 group flags. It does nothing when there are
 * no children.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.ui.layout.LayoutUtils;
import app.vecmath.Vector3;
import ui.scene.DecoratedView;

public class ValueBarSprite extends DecoratedView {
	public ValueBarSprite(HomeScene gameContext, int parameter, int type,
			int subType, float style) {
		super(gameContext, parameter, type, subType, style);
		this.setFlagBits(1 << 4);
		this.setProperty(2, 128);
		this.setStyle(gameContext.getColor(9));
	}
	
	@Override protected void applyBounds(BoundingBox outBox) {
		if (this.children != null) {
    	    LayoutUtils.layoutChainAll(this.children, Vector3.ZERO, this.getMaxItems(),
    	    		Float.NEGATIVE_INFINITY, this.getScale(), null,
    	    		Float.NEGATIVE_INFINITY, this.getGroupFlags(3));
		}
	}
}
