/*
 * Accessor pair through which a platform object's int id is read and assigned.
 */
package app.resource;

/**
 * Holds the id of a platform object (e.g. a GL name); 0 means none.
 */
public interface IdHolder {
    int getId();

    void setId(int id);
}
