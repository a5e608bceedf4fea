/*
 * Lets a slot value supply the ResourceRef that ResourceSlot.commit passes to its loader.
 */
package app.resource;

public interface RefProvider {
    ResourceRef getRef();
}
