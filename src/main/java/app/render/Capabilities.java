/*
 * Loaders reach a renderer's settings, image loader and object factory only through these three
 * getters.
 */
package app.render;

import app.config.AppConfig;
import app.util.ObjectFactory;
import gui.element.ImageLoaderBase;

/**
 * What a renderer offers to those that load content for it: its settings, its image loader and
 * the factory of its render objects.
 */
public interface Capabilities {

    AppConfig getSettings();

    ImageLoaderBase getImageFactory();

    ObjectFactory getWorld();
}
