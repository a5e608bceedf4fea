/*
 * Keeps a format, a font and a selected entry index; the index is stored once and FontSink's
 * wrap-width accessors read and write it. Setting a format resets the index to 0. updateText
 * preloads the format into the font's glyph when both are set. setMainChildView copies font,
 * format and index to a child sink so the child shows the same entry. The float accessors map
 * entries through a SliderSource format.
 */
package ui.scene;

import app.choice.SliderSource;
import font.render.Color;
import font.render.FontSink;
import text.DefaultFont;

/**
 * A view that shows one entry of its format (a list of texts) in its font. The selected entry
 * is the value of an option widget, and FontSink calls it the wrap width; getValue and setValue
 * read and change the same entry. Subclasses forward format, entry and font to the text they
 * show.
 */
public class CaptionNode extends GroupView implements FontSink {
   private DefaultFont format;
   private Color font;
   /**
    * The selected entry. It is not clamped here; formats clamp when they format.
    */
   private int value;
   private boolean active;
   private SceneBase owner;

   public CaptionNode(SceneController controller, int kind, int layer) {
      super(controller, kind, layer);
   }

   @Override
   public void attachTo(Color font) {
      this.font = font;
   }

   public final Color getFont() {
      return this.font;
   }

   /**
    * A new format starts at entry 0.
    */
   @Override
   public void setFormat(DefaultFont format) {
      this.format = format;
      // Goes through setWrapWidth so subclass overrides also see the reset to 0.
      this.setWrapWidth(0);
   }

   @Override
   public final DefaultFont getFormat() {
      return this.format;
   }

   @Override
   public void setWrapWidth(int index) {
      this.value = index;
   }

   @Override
   public final int getWrapWidth() {
      return this.value;
   }

   /**
    * Loads the glyphs of every entry into the font, so switching entries draws without delay.
    */
   @Override
   public void updateText() {
      if (this.font != null && this.format != null) {
         // Needs both a font and a format; otherwise nothing is loaded.
         this.font.getGlyph().accept(this.format);
      }
   }

   @Override
   public void setActive(boolean active) {
      this.active = active;
   }

   public int getValue() {
      return this.getWrapWidth();
   }

   public void setValue(int index) {
      this.setWrapWidth(index);
   }

   /**
    * The number of entries; a view without a format counts as one.
    */
   public int getLevelCount() {
      // A format with three entries gives 3. No format gives 1, so the view always counts at least
      // one entry.
      return this.format == null ? 1 : this.format.count();
   }

   /**
    * The value of the selected entry of a slider format; other formats give the entry index.
    */
   public float getFloatValue() {
      return this.format instanceof SliderSource ? ((SliderSource)this.format).valueAt(this.getValue()) : this.getValue();
   }

   /**
    * Selects the slider entry nearest to value; other formats select entry (int) value.
    */
   public void setFloatValue(float value) {
      // Without a slider, the cast truncates toward zero, so 2.7 selects 2 and -0.5 selects 0.
      this.setValue(this.format instanceof SliderSource ? ((SliderSource)this.format).indexOf(value) : (int)value);
   }

   /**
    * Hands this view's font (when it has one), format and entry to a text found among its
    * children, so that the text shows what the view holds.
    */
   protected final void setMainChildView(FontSink text) {
      if (this.font != null) {
         text.attachTo(this.font);
      }
      if (this.format != null) {
         // The entry is copied after the format because, on a CaptionNode, setFormat resets the
         // entry to 0.
         text.setFormat(this.format);
         text.setWrapWidth(this.value);
      }
   }

   public void setText(DefaultFont text, Color font) {
      // The font is set before the format, then the format resets the entry to 0.
      this.attachTo(font);
      this.setFormat(text);
   }

   /**
    * The scene that created this view; it hears the view's state changes (a press is a change to
    * state 2).
    */
   public void setOwner(SceneBase owner) {
      this.owner = owner;
      this.addClipTarget(owner);
      // It hears them as the view's scene, not as an interactor moving the view (flag 512, which
      // keeps a press from completing): the scene editor is both.
      this.clearFlag(512);
   }

   /**
    * Readies a newly made view for display.
    */
   public void prepare() {
      this.updateText();
   }
}
