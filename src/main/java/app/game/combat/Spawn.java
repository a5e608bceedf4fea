/*
 * Immutable record of one placed object: the constructor sets all four values once, and they are
 * read directly as public final fields.
 */
package app.game.combat;

/**
 * One object placed from a level's colour map: world position x, z and the object key
 * (category, id), for example (20006, kind) for an enemy or (20004, type) for a deposit.
 */
public class Spawn {
    public final float x;
    public final float z;
    public final int category;
    public final int id;

    public Spawn(float x, float z, int category, int id) {
        this.x = x;
        this.z = z;
        this.category = category;
        this.id = id;
    }
}
