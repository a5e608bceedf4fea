/*
 * Tells whether a stereo type needs a view per eye: any non-zero type does.
 */
package app.graphics;

/**
 * The stereo 3-D types of the "stereo3DType" setting: 0 is off; any other type draws a view per
 * eye.
 */
public abstract class StereoModes {

   public static boolean isStereoPipeline(int stereoType) {
      return stereoType != 0;
   }
}
