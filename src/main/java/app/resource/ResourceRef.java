/*
 * Holds the path that commit passes from a RefProvider value to loadData.
 */
package app.resource;

public class ResourceRef {
    public String path;
}
