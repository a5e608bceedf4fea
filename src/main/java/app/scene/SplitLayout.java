/*
 * A scrolling viewport. Child 0 is a content row, and children 1 and 2 are slider handles for axes
 * 0 and 1, each driven by its own projector ramp. addChild puts nodes into the content row.
 * layoutChildren decides which sliders to show, recomputes their ramps when the viewport or
 * content extent changes, and lays both slider strips along the bottom and right edges.
 * positionChild moves the content row, and most layout steps end by fading the container's
 * children.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.graphics.Ramp;
import app.render2.RenderUtil;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui.layout.LayoutUtils;
import ui.scene.AnimatedView;
import ui.scene.LayoutView;
import ui.scene.SceneController;
import ui.scene.WidgetPredicate;

public class SplitLayout extends LayoutView implements WidgetPredicate {
    public SplitLayout(SceneController sceneController, int i) {
        super(sceneController, 502, i);
        setFlags(2, 276);
        setLayer(3, true);
        SceneNode sceneNode = (SceneNode) sceneController.createNode(23, 0);
        sceneNode.setFlags(2, 32);
        sceneNode.setLayer(1, false);
        addChild2(sceneNode);
        // The order matters: layoutChildren reads child 1 as the horizontal slider (axis 0) and
        // child 2 as the vertical one (axis 1).
        for (int i2 = 0; i2 < 2; i2++) {
            Ramp createProjector = createProjector();
            setProjector(i2, createProjector);
            SliderHandle sliderHandle = (SliderHandle) sceneController.createNode(500, 0);
            sliderHandle.setSlider(createProjector);
            sliderHandle.setFlags(2, 32);
            sliderHandle.setAxis(i2);
            addChild2(sliderHandle);
        }
    }

    private void refreshLayout() {
        Container container = getContainer();
        if (container != null) {
            LayoutUtils.fadeChildren(container, this);
        }
    }

    @Override
    public final SceneNode getFirstChild() {
        return getChildAt(0).getChildAt(0);
    }

    @Override
    protected void positionChild(BoundingBox boundingBox, float f, float f2) {
        SceneNode childAt = getChildAt(0);
        BoundingBox shape = childAt.getShape();
        float x;
        float y;
        if (shape == null) {
            x = 0.0f;
            y = 0.0f;
        } else {
            x = f + (boundingBox.minX - shape.minX);
            y = f2 + (boundingBox.minY - shape.minY);
        }
        childAt.prepareMatrix().setTranslation(x, y, 0.0f);
        refreshLayout();
    }

    @Override
    public void attachChildren(Container container) {
        super.attachChildren(container);
        if (container != null) {
            int childCount = container.childCount();
            for (int i = 0; i < childCount; i++) {
                SceneNode childAt = container.childAt(i);
                if (childAt instanceof AnimatedView) {
                    ui.scene2.SceneNode peekController = childAt.peekController();
                    if (peekController != null) {
                        // Sets the render flags to getStackDepth() with bit 128 cleared.
                        peekController.setRenderFlags(peekController.getStackDepth() & (-129));
                    }
                }
            }
        }
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox boundingBox, BoundingBox boundingBox2) {
        SceneNode childAt = getChildAt(0);
        childAt.setShape(boundingBox);
        return (boundingBox.getOutcode() & 2) != 0 ? childAt.getShape() : boundingBox;
    }

    @Override
    public void addChild(SceneNode sceneNode) {
        // Children go to the front of the content row.
        getChildAt(0).insertChild(0, sceneNode);
        markDirty();
        getController().attachBehaviorToChildren(this);
    }

    @Override
    protected void layoutChildren(BoundingBox boundingBox) {
        // scrollX / scrollY: whether the horizontal / vertical slider is shown
        boolean scrollX;
        boolean scrollY;
        // f and f2 are the viewport width and height; f3 and f4, below, are the content's.
        float f = boundingBox.maxX - boundingBox.minX;
        float f2 = boundingBox.maxY - boundingBox.minY;
        SceneNode childAt = getChildAt(0);
        SliderHandle sliderHandle = (SliderHandle) getChildAt(1);
        SliderHandle sliderHandle2 = (SliderHandle) getChildAt(2);
        float minSliderStep = sliderHandle.getMinSliderStep();
        if (f > 0.0f && f2 > 0.0f) {
            BoundingBox shape = childAt.getShape();
            float f3 = 0.0f;
            float f4 = 0.0f;
            if (shape != null) {
                f3 = shape.maxX - shape.minX;
                f4 = shape.maxY - shape.minY;
            }
            scrollX = f3 > f;
            scrollY = f4 > f2;
            if (!scrollX && scrollY && f3 > f) {
                scrollX = true;
            }
            if (!scrollY && scrollX && f4 > f2) {
                scrollY = true;
            }
            Ramp slider = (Ramp) sliderHandle.getSlider();
            Ramp slider2 = (Ramp) sliderHandle2.getSlider();
            // A ramp's projected offset is recomputed only when the viewport size or content
            // extent it holds has changed.
            if (slider.getMin() != f || slider.getMax() != f3) {
                applyOffsetA(slider.computeProjected(f, f3, getSpacing()));
            }
            if (slider2.getMin() != f2 || slider2.getMax() != f4) {
                applyOffsetB(slider2.computeProjected(f2, f4, getSpacing()));
            }
            layoutRegion(boundingBox, true);
        } else {
            scrollX = false;
            scrollY = false;
        }
        // Each visible slider is a strip minSliderStep thick, shortened by one step when the other
        // slider also shows so that the corner is not shared. For example, with a 300×200 box, a
        // step of 10 and both sliders shown, the horizontal strip is 290×10 at minY+190 and the
        // vertical strip is 10×190 at minX+290.
        RenderUtil.pushBounds(sliderHandle, 0.0f, 0.0f, scrollY ? f - minSliderStep : f, scrollX ? minSliderStep : 0.0f);
        sliderHandle.prepareMatrix().setTranslation(boundingBox.minX, (boundingBox.minY + f2) - (scrollX ? minSliderStep : 0.0f), 0.0f);
        RenderUtil.pushBounds(sliderHandle2, 0.0f, 0.0f, scrollY ? minSliderStep : 0.0f, scrollX ? f2 - minSliderStep : f2);
        sliderHandle2.prepareMatrix().setTranslation((boundingBox.minX + f) - (scrollY ? minSliderStep : 0.0f), boundingBox.minY, 0.0f);
        refreshLayout();
    }

    @Override
    public int anyAccepts(SceneNode sceneNode, int i) {
        // Only kind 1 moves the focus to the node.
        if (i == 1) {
            setFocus(sceneNode);
        }
        // Accepts every node, but scrolls to it only for kind 1.
        return 1;
    }

    @Override
    public boolean allAccept(int i) {
        return true;
    }
}
