/*
 * Construction parameters for views: a font model, a color used as binder, optional text, an
 * enabled flag that defaults to true, and the Box value set through of. AnimatedView applies the
 * model only when present and always attaches to the binder.
 */
package ui.scene;

import app.util.Box;
import text.DefaultFont;
import font.render.Color;

public class ViewParams extends Box {
   public DefaultFont model;
   public Color binder;
   public String text;
   public boolean enabled;

   public ViewParams() {
      this.enabled = true;
   }

   public ViewParams(DefaultFont model) {
      this(model, null);
   }

   public ViewParams(DefaultFont model, Color binder) {
      this.enabled = true;
      this.init(model, binder);
   }

   /**
    * super(other) handles the Box part; the rest is a field-by-field copy that shares the same
    * model and binder objects.
    */
   public ViewParams(ViewParams other) {
      super(other);
      this.enabled = true;
      this.model = other.model;
      this.binder = other.binder;
      this.text = other.text;
      this.enabled = other.enabled;
   }

   /**
    * Only the boxed value is set; model and binder stay null, so an AnimatedView built from these
    * params skips setFormat.
    */
   public static ViewParams of(Object value) {
      ViewParams params = new ViewParams();
      params.value = value;
      return params;
   }

   @Override
   public Object copy() {
      return new ViewParams(this);
   }

   public void init(DefaultFont model, Color binder) {
      this.model = model;
      this.binder = binder;
   }
}
