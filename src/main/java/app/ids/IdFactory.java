/*
 * Packs the low bytes of up to four characters into an int; "AB" is padded to "AB  " and gives
 * 0x41422020.
 */
package app.ids;

/**
 * Ids made from four-character names: the characters' low bytes, first character highest, so
 * "BOBW" is 0x424F4257. Shorter names are padded with spaces; longer ones keep their first four.
 */
public abstract class IdFactory {

    public static int fromName(String name) {
        int id = 0;
        for (int i = 0; i < 4; i++) {
            char c = i < name.length() ? name.charAt(i) : ' ';
            // Characters above 0xFF keep only their low byte.
            id = (id << 8) | (c & 0xff);
        }
        return id;
    }
}
