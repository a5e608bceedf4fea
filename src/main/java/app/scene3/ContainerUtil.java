/*
 * Searches a container's children in order by hash and gives the first matching index, or -1 when
 * none matches.
 */
package app.scene3;

public abstract class ContainerUtil {

  public static int indexOfChildById(Container o, int id) {
    int n = o.childCount();
    for (int i = 0; i < n; i++) {
      if (o.childAt(i).getHash() == id) {
        return i;
      }
    }
    return -1;
  }

}
