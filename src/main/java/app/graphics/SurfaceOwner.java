package app.graphics;

// Owner of a surface
public interface SurfaceOwner {

   /**
    * May return null. SceneNode checks for null before each use.
    */
   Layer getSurface();

}
