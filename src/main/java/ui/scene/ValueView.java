/*
 * Abstract layout that holds one float and exposes no children through its layout interface: count
 * 0, index -1 and null lookups, while add and clear do nothing. Subclasses supply appendChild,
 * applyValue and refresh.
 */
package ui.scene;

import app.scene3.SceneNode;
import app.scene3.Stage;
import app.ui.layout.AbstractLayout;
import font.render.Color;

public abstract class ValueView extends AbstractLayout {
   private float value;

   public ValueView(Stage stage, int kind, int layer) {
      super(stage, kind, layer);
   }

   public abstract void applyValue(float value);

   public final float getValue() {
      return this.value;
   }

   public abstract void refresh();

   @Override
   public void addChild(SceneNode child) {
   }

   @Override
   public boolean clearChildren() {
      return true;
   }

   @Override
   public abstract void appendChild(SceneNode child);

   @Override
   public int childCount() {
      return 0;
   }

   @Override
   public int indexOf(SceneNode child) {
      return -1;
   }

   @Override
   public SceneNode childAt(int index) {
      return null;
   }

   /**
    * Reads one component of the color and passes it to applyValue.
    */
   public void applyValueFrom(int component, Color color) {
      float componentValue = color.getComponent(component);
      this.applyValue(componentValue);
   }

   public void attachAndRefresh(SceneNode child) {
      // refresh runs after the append, so it sees the new child.
      this.appendChild(child);
      this.refresh();
   }
}
