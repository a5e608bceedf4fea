/*
 * Turns a boolean into the upper-case word "TRUE" or "FALSE", and holds private string tables of
 * velocity and body-type names.
 */
package app.scene3;

public abstract class BooleanText {

  private static final String[] velocityNames = { "velocityX", "velocityY", "velocityY", };
  
  private static final String[] velocityMinNames = { "velocityDevMinX", "velocityDevMinY",
      "velocityDevMinZ", };
  
  private static final String[] velocityMaxNames = { "velocityDevMaxX", "velocityDevMaxY",
      "velocityDevMaxZ", };

  private static final String[] bodyTypeNames = { "STATIC", "DYNAMIC", "KINEMATIC", };

  public static String booleanToString(boolean b) {
    return b ? "TRUE" : "FALSE";
  }

}
