/*
 * Static tables of per-type unit stats. Each of the fourteen arrays holds 19 entries in the order
 * of typeNames, and each getter reads the entry at getIndex(). An index outside 0 to 18 therefore
 * makes a getter throw ArrayIndexOutOfBoundsException. The tables are filled once in the static
 * initializer, and none of the code here changes them afterwards.
 */
package app.game.combat;

import game.GameSettings;

public class TargetType extends GameSettings {
    /**
     * This table is package-visible, unlike the others, so classes in this package can read the
     * names directly; it has no getter.
     */
    static final String[] typeNames;
    private static final int[] buildTimes;
    /**
     * Hit points and armor are stored as shorts and widened to int by their getters.
     */
    private static final short[] hitPoints;
    private static final short[] armor;
    private static final int[] resourceIds;
    private static int[] weaponCounts;
    private static int[] values;
    private static int[] rewards;
    private static int[] bounties;
    private static float[] speeds;
    private static float[] spreads;
    private static int[] frequencies;
    private static float[] radii;
    private static int[] groups;

    static {
        // The index order here gives every table below its meaning: entry i of each table belongs
        // to typeNames[i], so index 13, for example, is LAUNCHER.
        String[] nameTable = new String[19];
        nameTable[0] = "TURRET";
        nameTable[1] = "ROUND";
        nameTable[2] = "BLIMP";
        nameTable[3] = "TBIRD";
        nameTable[4] = "DOUBLE";
        nameTable[5] = "BIPLANE";
        nameTable[6] = "ZEPP";
        nameTable[7] = "TRIPLANE";
        nameTable[8] = "SHIP";
        nameTable[9] = "ROCKET";
        nameTable[10] = "BUNKER";
        nameTable[11] = "RIG";
        nameTable[12] = "FORT";
        nameTable[13] = "LAUNCHER";
        nameTable[14] = "UFO";
        nameTable[15] = "MAN";
        nameTable[16] = "BRIDGE";
        nameTable[17] = "SUB";
        nameTable[18] = "SWORDFISH";
        typeNames = nameTable;
        // Hit points range from 10 to 210, and MAN and BRIDGE (indices 15 and 16) share the top
        // value.
        short[] hitPointTable = new short[19];
        hitPointTable[0] = 10;
        hitPointTable[1] = 15;
        hitPointTable[2] = 25;
        hitPointTable[3] = 30;
        hitPointTable[4] = 60;
        hitPointTable[5] = 20;
        hitPointTable[6] = 40;
        hitPointTable[7] = 15;
        hitPointTable[8] = 30;
        hitPointTable[9] = 30;
        hitPointTable[10] = 30;
        hitPointTable[11] = 30;
        hitPointTable[12] = 60;
        hitPointTable[13] = 100;
        hitPointTable[14] = 10;
        hitPointTable[15] = 210;
        hitPointTable[16] = 210;
        hitPointTable[17] = 100;
        hitPointTable[18] = 100;
        hitPoints = hitPointTable;
        // Armor ranges from 30 to 100, and only TURRET has 100.
        short[] armorTable = new short[19];
        armorTable[0] = 100;
        armorTable[1] = 80;
        armorTable[2] = 80;
        armorTable[3] = 80;
        armorTable[4] = 50;
        armorTable[5] = 80;
        armorTable[6] = 90;
        armorTable[7] = 90;
        armorTable[8] = 80;
        armorTable[9] = 80;
        armorTable[10] = 70;
        armorTable[11] = 70;
        armorTable[12] = 60;
        armorTable[13] = 60;
        armorTable[14] = 90;
        armorTable[15] = 30;
        armorTable[16] = 30;
        armorTable[17] = 70;
        armorTable[18] = 70;
        armor = armorTable;
        // Resource ids lie between 20021 and 20027, and several types share one id.
        int[] resourceTable = new int[19];
        resourceTable[0] = 20025;
        resourceTable[1] = 20023;
        resourceTable[2] = 20023;
        resourceTable[3] = 20025;
        resourceTable[4] = 20022;
        resourceTable[5] = 20023;
        resourceTable[6] = 20022;
        resourceTable[7] = 20023;
        resourceTable[8] = 20025;
        resourceTable[9] = 20023;
        resourceTable[10] = 20022;
        resourceTable[11] = 20023;
        resourceTable[12] = 20023;
        resourceTable[13] = 20022;
        resourceTable[14] = 20027;
        resourceTable[15] = 20021;
        resourceTable[16] = 20021;
        resourceTable[17] = 20022;
        resourceTable[18] = 20026;
        resourceIds = resourceTable;
        // These are raw build times; getBuildTime multiplies them by 10.
        int[] buildTimeTable = new int[19];
        buildTimeTable[0] = 5;
        buildTimeTable[1] = 10;
        buildTimeTable[2] = 15;
        buildTimeTable[3] = 20;
        buildTimeTable[4] = 25;
        buildTimeTable[5] = 30;
        buildTimeTable[6] = 80;
        buildTimeTable[7] = 35;
        buildTimeTable[8] = 45;
        buildTimeTable[9] = 18;
        buildTimeTable[10] = 60;
        buildTimeTable[11] = 45;
        buildTimeTable[12] = 50;
        buildTimeTable[13] = 20;
        buildTimeTable[14] = 40;
        buildTimeTable[15] = 100;
        buildTimeTable[16] = 45;
        buildTimeTable[17] = 42;
        buildTimeTable[18] = 40;
        buildTimes = buildTimeTable;
        // MAN and BRIDGE are the only types with a weapon count of 0.
        int[] weaponCountTable = new int[19];
        weaponCountTable[0] = 5;
        weaponCountTable[1] = 3;
        weaponCountTable[2] = 3;
        weaponCountTable[3] = 3;
        weaponCountTable[4] = 4;
        weaponCountTable[5] = 5;
        weaponCountTable[6] = 3;
        weaponCountTable[7] = 7;
        weaponCountTable[8] = 3;
        weaponCountTable[9] = 6;
        weaponCountTable[10] = 2;
        weaponCountTable[11] = 2;
        weaponCountTable[12] = 3;
        weaponCountTable[13] = 1;
        weaponCountTable[14] = 6;
        weaponCountTable[15] = 0;
        weaponCountTable[16] = 0;
        weaponCountTable[17] = 2;
        weaponCountTable[18] = 3;
        weaponCounts = weaponCountTable;
        // BRIDGE has the highest value, 1000.
        int[] valueTable = new int[19];
        valueTable[0] = 20;
        valueTable[1] = 120;
        valueTable[2] = 180;
        valueTable[3] = 250;
        valueTable[4] = 150;
        valueTable[5] = 450;
        valueTable[6] = 300;
        valueTable[7] = 500;
        valueTable[8] = 150;
        valueTable[9] = 300;
        valueTable[10] = 100;
        valueTable[11] = 100;
        valueTable[12] = 100;
        valueTable[13] = 100;
        valueTable[14] = 130;
        valueTable[15] = 100;
        valueTable[16] = 1000;
        valueTable[17] = 200;
        valueTable[18] = 800;
        values = valueTable;
        // Rewards run from 100 to 500, and LAUNCHER and SUB share the top.
        int[] rewardTable = new int[19];
        rewardTable[0] = 100;
        rewardTable[1] = 400;
        rewardTable[2] = 200;
        rewardTable[3] = 260;
        rewardTable[4] = 400;
        rewardTable[5] = 300;
        rewardTable[6] = 100;
        rewardTable[7] = 400;
        rewardTable[8] = 300;
        rewardTable[9] = 200;
        rewardTable[10] = 200;
        rewardTable[11] = 100;
        rewardTable[12] = 300;
        rewardTable[13] = 500;
        rewardTable[14] = 200;
        rewardTable[15] = 100;
        rewardTable[16] = 100;
        rewardTable[17] = 500;
        rewardTable[18] = 200;
        rewards = rewardTable;
        // SHIP is the only type with a bounty of 0.
        int[] bountyTable = new int[19];
        bountyTable[0] = 600;
        bountyTable[1] = 300;
        bountyTable[2] = 300;
        bountyTable[3] = 350;
        bountyTable[4] = 400;
        bountyTable[5] = 450;
        bountyTable[6] = 100;
        bountyTable[7] = 450;
        bountyTable[8] = 0;
        bountyTable[9] = 400;
        bountyTable[10] = 200;
        bountyTable[11] = 100;
        bountyTable[12] = 100;
        bountyTable[13] = 100;
        bountyTable[14] = 400;
        bountyTable[15] = 300;
        bountyTable[16] = 100;
        bountyTable[17] = 100;
        bountyTable[18] = 350;
        bounties = bountyTable;
        // The speed is 0 for TURRET, SHIP, BUNKER, RIG, FORT, LAUNCHER, MAN, BRIDGE and SUB; UFO
        // is the fastest at 1.8.
        float[] speedTable = new float[19];
        speedTable[0] = 0.0f;
        speedTable[1] = 1.0f;
        speedTable[2] = 0.7f;
        speedTable[3] = 1.0f;
        speedTable[4] = 1.2f;
        speedTable[5] = 1.1f;
        speedTable[6] = 0.2f;
        speedTable[7] = 1.2f;
        speedTable[8] = 0.0f;
        speedTable[9] = 0.9f;
        speedTable[10] = 0.0f;
        speedTable[11] = 0.0f;
        speedTable[12] = 0.0f;
        speedTable[13] = 0.0f;
        speedTable[14] = 1.8f;
        speedTable[15] = 0.0f;
        speedTable[16] = 0.0f;
        speedTable[17] = 0.0f;
        speedTable[18] = 0.9f;
        speeds = speedTable;
        // BRIDGE is the only type with a spread of 0, and UFO has the largest, 0.4.
        float[] spreadTable = new float[19];
        spreadTable[0] = 0.05f;
        spreadTable[1] = 0.05f;
        spreadTable[2] = 0.035f;
        spreadTable[3] = 0.05f;
        spreadTable[4] = 0.06f;
        spreadTable[5] = 0.05f;
        spreadTable[6] = 0.01f;
        spreadTable[7] = 0.07f;
        spreadTable[8] = 0.2f;
        spreadTable[9] = 0.04f;
        spreadTable[10] = 0.01f;
        spreadTable[11] = 0.01f;
        spreadTable[12] = 0.01f;
        spreadTable[13] = 0.01f;
        spreadTable[14] = 0.4f;
        spreadTable[15] = 0.2f;
        spreadTable[16] = 0.0f;
        spreadTable[17] = 0.2f;
        spreadTable[18] = 0.04f;
        spreads = spreadTable;
        // Only TBIRD (22), BIPLANE (12), TRIPLANE (10) and SWORDFISH (16) have a nonzero
        // frequency.
        int[] frequencyTable = new int[19];
        frequencyTable[0] = 0;
        frequencyTable[1] = 0;
        frequencyTable[2] = 0;
        frequencyTable[3] = 22;
        frequencyTable[4] = 0;
        frequencyTable[5] = 12;
        frequencyTable[6] = 0;
        frequencyTable[7] = 10;
        frequencyTable[8] = 0;
        frequencyTable[9] = 0;
        frequencyTable[10] = 0;
        frequencyTable[11] = 0;
        frequencyTable[12] = 0;
        frequencyTable[13] = 0;
        frequencyTable[14] = 0;
        frequencyTable[15] = 0;
        frequencyTable[16] = 0;
        frequencyTable[17] = 0;
        frequencyTable[18] = 16;
        frequencies = frequencyTable;
        // Radii range from 1.0 for MAN to 14.0 for RIG.
        float[] radiusTable = new float[19];
        radiusTable[0] = 2.8f;
        radiusTable[1] = 2.5f;
        radiusTable[2] = 2.5f;
        radiusTable[3] = 2.9f;
        radiusTable[4] = 2.9f;
        radiusTable[5] = 3.0f;
        radiusTable[6] = 8.0f;
        radiusTable[7] = 3.0f;
        radiusTable[8] = 8.0f;
        radiusTable[9] = 2.5f;
        radiusTable[10] = 8.0f;
        radiusTable[11] = 14.0f;
        radiusTable[12] = 13.0f;
        radiusTable[13] = 3.0f;
        radiusTable[14] = 3.0f;
        radiusTable[15] = 1.0f;
        radiusTable[16] = 10.0f;
        radiusTable[17] = 7.0f;
        radiusTable[18] = 4.0f;
        radii = radiusTable;
        // MAN's group is -1, the only negative entry, so any code that uses getGroup must handle a
        // negative result.
        int[] groupTable = new int[19];
        groupTable[0] = 1;
        groupTable[1] = 1;
        groupTable[2] = 3;
        groupTable[3] = 5;
        groupTable[4] = 7;
        groupTable[5] = 4;
        groupTable[6] = 28;
        groupTable[7] = 6;
        groupTable[8] = 11;
        groupTable[9] = 3;
        groupTable[10] = 52;
        groupTable[11] = 46;
        groupTable[12] = 70;
        groupTable[13] = 2;
        groupTable[14] = 10;
        groupTable[15] = -1;
        groupTable[16] = 6;
        groupTable[17] = 21;
        groupTable[18] = 8;
        groups = groupTable;
    }

    /**
     * The type and variant are passed to GameSettings with two zeros; which of those values
     * getIndex returns is decided in GameSettings.
     */
    public TargetType(int type, int variant) {
        super(type, variant, 0, 0);
    }

    public final float getRadius() {
        return radii[this.getIndex()];
    }

    public final int getReward() {
        // Example: index 1 (ROUND) returns 400.
        return rewards[this.getIndex()];
    }

    public final float getSpeed() {
        // Returns 0 for the nine types listed at the speed table.
        return speeds[this.getIndex()];
    }

    public final int getValue() {
        // Example: index 18 (SWORDFISH) returns 800.
        return values[this.getIndex()];
    }

    public final int getWeaponCount() {
        // Example: TRIPLANE returns 7, the largest count.
        return weaponCounts[this.getIndex()];
    }

    public final int getResourceId() {
        // Example: UFO returns 20027 and SWORDFISH returns 20026.
        return resourceIds[this.getIndex()];
    }

    public final int getGroup() {
        // Example: FORT returns 70, the largest group.
        return groups[this.getIndex()];
    }

    public final int getArmor() {
        return armor[this.getIndex()];
    }

    public final int getHitPoints() {
        // Example: index 15 returns 210, widened from the short entry.
        return hitPoints[this.getIndex()];
    }

    public final int getBounty() {
        // Example: TURRET returns 600, the largest bounty.
        return bounties[this.getIndex()];
    }

    public final float getSpread() {
        return spreads[this.getIndex()];
    }

    public final int getFrequency() {
        // Returns 0 for every type except the four listed at the frequency table.
        return frequencies[this.getIndex()];
    }

    public final int getBuildTime() {
        // Scales the raw entry by 10. TURRET gives 5 * 10 = 50 and MAN gives 100 * 10 = 1000,
        // which is the largest result.
        return buildTimes[this.getIndex()] * 10;
    }
}
