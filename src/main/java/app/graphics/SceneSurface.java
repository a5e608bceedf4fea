package app.graphics;

/**
 * The graphics view a home scene is made on.
 */
public interface SceneSurface extends Entity {

   /**
    * The object of the type on this view (105: the backdrop painter of the scene), made on the
    * first request and shared afterwards.
    */
   Object findChild(int type);
}
