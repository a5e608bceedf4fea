/*
 * Exposes two integer ids: the entity type and its subtype.
 */
package model;

/**
 * An entity of a level document, typed by an entity type and subtype id.
 */
public interface SceneNode {
    int getTypeId();

    int getSubTypeId();
}
