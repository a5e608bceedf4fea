/*
 * A scene node with two color slots: slot 1 is colorB, and every other index reaches colorA. Both
 * start at -1, which combine treats as absent. Writing colorA or changing the node alpha calls the
 * onColorChanged hook whenever the old and new alpha differ and exactly one of them is 255.
 * applyValue turns animation value types 17 and 18 into writes to colorB. setAnimationTrack sets
 * up channel 0 of the effect timeline, and queryEffectDepth hands the node to the controller's
 * scheduler for clips of type 2.
 */
package app.graphics;

import app.anim.Channel;
import app.anim.Clip;
import app.anim.Controller;
import app.anim.Segment;
import app.anim.Timeline;
import app.scene3.SceneNode;
import app.scene3.Stage;
import app.util.CopyUtil;

public class TwoColorNode extends SceneNode implements ColorSlots, DrawableNode {

   private int variant = 0;
   private int colorA, colorB;
   private Controller controller2;

   public TwoColorNode(TwoColorNode other){
      super(other);

      this.colorA = other.colorA;
      this.colorB = other.colorB;
      this.variant = other.variant;
      this.controller2 = (Controller)CopyUtil.copyOrNull(other.controller2);
   }

   public TwoColorNode(Stage world, int type, int x, int color){
      super(world, type, x);

      // With both colors at -1, getCombinedColor returns -1; once only one is set, it returns that
      // color.
      this.colorA = -1;
      this.colorB = -1;

      setRenderMode(1);
      setProperty(4, color);
   }

   @Override
   public int getColor(int index){
      return (index == 1 ? colorB : colorA);
   }
   
   protected void onColorChanged(int alphaRelation){
      
   }

   public void setController(Controller controller){
      this.controller2 = controller;
   }

   @Override
   public final void setColor(int index, int color){
      if (index == 1){
         this.colorB = color;
      } else {
         // The relation uses the old and new alpha before assignment. For example, a colorA of -1
         // replaced by a color with alpha 128 gives 1; the reverse gives 0.
         int rel = Pixels.alphaRelationOf(colorA, color);
         this.colorA = color;

         if (rel != 2){
            onColorChanged(rel);
         }
      }
   }

   // Combines colorA with colorB.
   public final int getCombinedColor(){
      return Pixels.combine(colorA, colorB);
   }

   public boolean isSolid(){
      return false;
   }
   
   public void setAnimationTrack(Clip clip, int time){
      Channel channel = effect.getChannel(0);
      
      channel.setClip(clip);

      if (clip != null){
         Timeline effect = this.effect;
         Segment segment = channel.getSegment();

         // Type 2 clips end at time plus duration; for example duration 500 at time 1000 ends at
         // 1500. Other types are open-ended.
         int endTime = clip.getType() == 2 ? clip.getDuration() + time : Integer.MAX_VALUE;

         segment.setRange(time, endTime);
         segment.setValue(0f, time);

         // Commits only after the range and the start value are set on the segment.
         effect.commit();

         setStartTime(time);
      }
   }

   public boolean canMerge(SceneNode other){
      // Both nodes must pass hasFlags(3, 8), and only slot 0 of the other node is compared; colorB
      // is ignored.
      if (hasFlags(3, 8) && other.hasFlags(3, 8)){
         if (!(other instanceof ColorSlots)){
            return false;
         }
         return colorA == ((ColorSlots)other).getColor(0);
      }
      return false;
   }

   @Override
   public boolean applyValue(int type, float[] argv0){
      // The superclass gets the first chance, and these types are handled only if it declines.
      boolean handled = super.applyValue(type, argv0);

      if (!handled){
         int hex;

         switch (type){
            case 17: hex = Pixels.argbFromFloats(1, argv0, 0); break;
            // argbFromFloats with format 0 yields alpha 0, so colorB's current alpha is ORed back
            // in. Both types write slot 1, which does not call onColorChanged.
            case 18: hex = Pixels.argbFromFloats(0, argv0, 0) | (colorB & 0xff000000); break;
            default: return handled;
         }

         setColor(1, hex);
         handled = true;
      }

      return handled;
   }

   @Override
   protected int queryEffectDepth(int time){
      int flags;

      flags = super.queryEffectDepth(time);

      // Scheduling needs a controller, a cachedDepth of Integer.MAX_VALUE and a type 2 clip on
      // channel 0.
      if (controller2 != null && this.cachedDepth == Integer.MAX_VALUE
            && effect.getChannel(0).getClip() != null
            && effect.getChannel(0).getClip().getType() == 2){
         controller2.getScheduler().schedule(this);
      }

      return flags;
   }

   @Override
   public void setAlpha(int alpha){
      int oldAlpha = getAlpha();
      super.setAlpha(alpha);
      // Compares the old and new alpha with the same rule setColor uses for colorA.
      int rel = Pixels.alphaRelation(oldAlpha, alpha);

      if (rel != 2){
         onColorChanged(rel);
      }
   }

   @Override
   protected int getNodeKind(){
      return 0x6;
   }
}
