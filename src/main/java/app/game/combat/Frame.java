/*
 * An immutable loadout record. The alias fields are copied from the primary ones in the
 * constructor, so each alias always equals its source.
 */
package app.game.combat;

/**
 * Per-level loadout: the pool sizes of the three skills and the number of shields. Some values are
 * read under a second name: missiles is skillBCount, armorBonus is skillCCount and armor is
 * respawnLimit, which is how Unit.describe labels them.
 */
public class Frame {
    public final int skillACount;
    public final int skillBCount;
    public final int skillCCount;
    public final int respawnLimit;
    public final int missiles;
    public final int armor;
    public final int armorBonus;

    public Frame(int skillACount, int skillBCount, int skillCCount, int respawnLimit) {
        this.skillACount = skillACount;
        this.skillBCount = skillBCount;
        this.skillCCount = skillCCount;
        this.respawnLimit = respawnLimit;
        // These are copies, not separate inputs: one constructor argument sets both names.
        this.missiles = skillBCount;
        this.armorBonus = skillCCount;
        this.armor = respawnLimit;
    }
}
