/*
 * Lets a node supply its own render source; a null result defers to the scene's.
 */
package app.graphics;

/**
 * A node that brings its own render source; null leaves it to the scene's.
 */
public interface SourceProvider {

   RenderSource getRenderSource();
}
