/*
 * Checks voice ids by delegating to UnitBase.isValid.
 */
package app.units;

/**
 * Tests of voice ids held by a UnitHandle.
 */
public abstract class HandleUtil {

  /**
   * True for a live id: neither 0 (none) nor -1.
   */
  public static boolean isValid(int id) {
    return UnitBase.isValid(id);
  }
}
