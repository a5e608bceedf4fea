/*
 * Holds the static tables of unit data: the unit types and the upgrades, layouts and frames
 * tables. All four hold 40 entries, so an index that is valid in one is valid in the others, and
 * count() reports that length from unitTypes. The arrays are public and not final, so any code can
 * replace them or edit their entries.
 */
package app.game.combat;

public class UnitTypes {

  /**
   * Every element is built when this class is first initialized, and each UnitType constructor
   * reads UnitType's static variant at that moment, so calling selectVariant after this table
   * exists does not recolor these entries. In each entry width equals height (32, 64 or 128), the
   * tier equals the entry's position from 0 to 39, group is between 0 and 3, and kind stays within
   * 0 to 3, which the color tables in UnitType require.
   */
  public static UnitType[] unitTypes = {
      new UnitType(32, 32, 0, 60, 0, 0, 3),
      new UnitType(64, 64, 1, 80, 1, 0, 2),
      new UnitType(64, 64, 2, 65, 2, 0, 1),
      new UnitType(64, 64, 3, 80, 3, 0, 0),
      new UnitType(32, 32, 4, 100, 4, 3, 1),
      new UnitType(128, 128, 5, 60, 5, 0, 3),
      new UnitType(64, 64, 6, 100, 6, 0, 1),
      new UnitType(64, 64, 7, 100, 7, 0, 0),


      new UnitType(32, 32, 0, 70, 8, 1, 0),
      new UnitType(64, 64, 1, 110, 9, 1, 2),
      new UnitType(64, 64, 2, 80, 10, 1, 3),
      new UnitType(128, 128, 3, 100, 11, 1, 1),
      new UnitType(64, 64, 4, 70, 12, 1, 3),
      new UnitType(64, 64, 2, 120, 13, 1, 2),
      new UnitType(64, 64, 3, 50, 14, 3, 1),
      new UnitType(32, 32, 4, 90, 15, 1, 0),
      new UnitType(64, 64, 5, 75, 16, 1, 0),
      new UnitType(128, 128, 6, 90, 17, 1, 3),
      new UnitType(32, 32, 7, 110, 18, 3, 2),
      new UnitType(64, 64, 0, 80, 19, 1, 0),
      new UnitType(128, 128, 2, 92, 20, 1, 1),
      new UnitType(128, 128, 3, 100, 21, 1, 2),
      new UnitType(64, 64, 4, 90, 22, 1, 3),
      new UnitType(64, 64, 2, 60, 23, 1, 1),
      new UnitType(64, 64, 3, 160, 24, 3, 0),
      new UnitType(128, 128, 4, 110, 25, 1, 1),
      new UnitType(64, 64, 5, 60, 26, 3, 3),
      new UnitType(64, 64, 6, 100, 27, 1, 3),
      new UnitType(128, 128, 6, 90, 28, 1, 1),
      new UnitType(64, 64, 0, 100, 29, 1, 0),
      new UnitType(64, 64, 2, 80, 30, 1, 3),
      new UnitType(128, 128, 3, 100, 31, 1, 2),
      new UnitType(64, 64, 4, 70, 32, 2, 1),
      new UnitType(64, 64, 2, 90, 33, 3, 2),
      new UnitType(128, 128, 3, 80, 34, 2, 0),
      new UnitType(64, 64, 4, 90, 35, 2, 3),
      new UnitType(64, 64, 5, 60, 36, 2, 0),
      new UnitType(128, 128, 6, 65, 37, 2, 1),
      new UnitType(128, 128, 7, 90, 38, 2, 2),
      new UnitType(128, 128, 0, 110, 39, 2, 3),
  };
  /**
   * The second argument is either -1 or a value from 0 to 17, and 180 as the third argument
   * appears only together with a first argument of 3 and a second of -1.
   */
  public static Upgrade[] upgrades = {
      new Upgrade(0, -1, 0),
      new Upgrade(2, 8, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),


      new Upgrade(3, -1, 180),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(1, 12, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(1, 0, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(1, 12, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(1, 12, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(3, -1, 180),
      new Upgrade(0, -1, 0),
      new Upgrade(2, 10, 0),
      new Upgrade(3, -1, 180),
      new Upgrade(1, 6, 0),
      new Upgrade(4, 15, 0),
      new Upgrade(2, 11, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(2, 16, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(2, 17, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(4, 15, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(0, -1, 0),
      new Upgrade(1, 12, 0),
      new Upgrade(1, 6, 0),
      new Upgrade(0, -1, 0),
  };
  /**
   * The first argument ranges from 4 to 18; most of the remaining ten columns are zero in each
   * entry, and only the last entry has all of them nonzero.
   */
  public static Layout[] layouts = {
      new Layout(4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(4, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(7, 7, 0, 0, 0, 0, 0, 0, 2, 0, 0),
      new Layout(7, 10, 0, 0, 0, 0, 0, 0, 5, 0, 0),
      new Layout(6, 4, 0, 0, 0, 0, 0, 0, 8, 0, 0),
      new Layout(10, 4, 0, 0, 0, 0, 0, 0, 8, 0, 0),
      new Layout(10, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0),
      new Layout(5, 4, 4, 0, 0, 0, 0, 0, 5, 0, 0),


      new Layout(7, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(4, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(8, 0, 24, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(10, 2, 22, 0, 0, 0, 0, 0, 0, 0, 0),
      new Layout(10, 0, 10, 12, 0, 0, 0, 0, 0, 0, 0),
      new Layout(8, 0, 6, 10, 0, 0, 0, 0, 0, 0, 0),
      new Layout(10, 0, 2, 24, 0, 0, 0, 0, 0, 0, 0),
      new Layout(7, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0),
      new Layout(8, 0, 0, 0, 14, 0, 0, 0, 0, 0, 0),
      new Layout(7, 3, 4, 5, 8, 0, 0, 0, 0, 0, 0),
      new Layout(7, 2, 2, 4, 10, 0, 0, 0, 0, 0, 0),
      new Layout(7, 0, 0, 0, 14, 0, 1, 0, 0, 0, 0),
      new Layout(8, 3, 4, 0, 14, 0, 1, 0, 0, 0, 0),
      new Layout(9, 2, 2, 4, 14, 0, 2, 0, 0, 0, 0),
      new Layout(8, 1, 1, 1, 1, 12, 1, 0, 0, 0, 0),
      new Layout(8, 0, 0, 0, 0, 14, 2, 0, 0, 0, 0),
      new Layout(7, 16, 0, 2, 3, 10, 0, 0, 0, 0, 0),
      new Layout(8, 6, 0, 6, 6, 6, 0, 2, 0, 0, 0),
      new Layout(7, 3, 4, 3, 6, 6, 0, 8, 0, 0, 0),
      new Layout(8, 1, 0, 0, 5, 2, 0, 10, 0, 0, 0),
      new Layout(8, 0, 0, 0, 6, 24, 0, 0, 0, 0, 0),
      new Layout(8, 3, 3, 0, 4, 6, 0, 12, 0, 0, 0),
      new Layout(7, 6, 0, 4, 0, 0, 0, 8, 0, 0, 4),
      new Layout(9, 0, 0, 2, 3, 3, 0, 3, 2, 0, 6),
      new Layout(9, 4, 0, 0, 0, 4, 0, 6, 0, 0, 10),
      new Layout(9, 3, 4, 0, 2, 0, 0, 4, 0, 0, 12),
      new Layout(10, 0, 0, 0, 0, 5, 3, 10, 0, 0, 8),
      new Layout(9, 10, 0, 2, 0, 4, 1, 2, 6, 0, 6),
      new Layout(12, 0, 4, 8, 2, 0, 8, 0, 0, 1, 4),
      new Layout(14, 2, 3, 6, 7, 0, 10, 0, 0, 0, 1),
      new Layout(18, 0, 0, 0, 0, 0, 10, 0, 0, 40, 2),
      new Layout(18, 8, 6, 7, 7, 7, 4, 7, 7, 10, 7),
  };
  /**
   * The first argument never decreases along the table, running through 6, then 7, then 8, then 9;
   * the other three values stay between 0 and 36.
   */
  public static Frame[] frames = {
      new Frame(6, 0, 0, 0),
      new Frame(6, 4, 0, 8),
      new Frame(6, 0, 2, 0),
      new Frame(6, 2, 0, 0),


      new Frame(6, 0, 0, 0),
      new Frame(6, 16, 2, 6),
      new Frame(6, 0, 2, 0),
      new Frame(6, 1, 2, 4),
      new Frame(7, 0, 0, 0),
      new Frame(7, 5, 4, 0),
      new Frame(7, 4, 8, 4),
      new Frame(7, 10, 14, 0),
      new Frame(7, 2, 4, 0),
      new Frame(7, 2, 6, 1),
      new Frame(7, 10, 8, 0),
      new Frame(7, 2, 4, 0),


      new Frame(8, 4, 16, 0),
      new Frame(8, 10, 12, 6),
      new Frame(8, 2, 6, 0),
      new Frame(8, 4, 20, 0),
      new Frame(8, 16, 10, 0),
      new Frame(8, 12, 5, 5),
      new Frame(8, 8, 10, 6),
      new Frame(8, 4, 16, 0),
      new Frame(8, 8, 16, 0),
      new Frame(8, 16, 16, 5),
      new Frame(8, 8, 16, 5),
      new Frame(8, 8, 18, 5),
      new Frame(8, 14, 18, 5),
      new Frame(8, 8, 18, 5),
      new Frame(8, 8, 18, 5),
      new Frame(8, 16, 18, 5),
      new Frame(8, 16, 18, 5),
      new Frame(8, 9, 20, 5),


      new Frame(8, 15, 20, 0),
      new Frame(8, 11, 22, 8),
      new Frame(9, 12, 22, 0),
      new Frame(9, 13, 24, 14),
      new Frame(9, 14, 22, 0),
      new Frame(9, 16, 36, 0),
  };

  /**
   * Returns the number of unit types, 40 here; the other tables have the same length.
   */
  public static int count() {
    return unitTypes.length;
  }
}
