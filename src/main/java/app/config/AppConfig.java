/*
 * Holds settings in one Hashtable and funnels every setter, copy and stream read through
 * applySetting, which is the only code in this class that changes the table or the version
 * counter. Readers coerce whatever object is stored into the type they return, falling back to 0,
 * false, null or an empty array, so a key written as a string can be read as a number. The
 * defaults table is separate from the values: populateDefaults fills it only when loadDefaults
 * runs, and nothing reaches the values until initSettings pushes each default through
 * applySetting. write and read use a tagged binary format, and copies reuse copyFrom.
 */
package app.config;

import app.settings.SettingsListener;
import app.util.Copyable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Key/value configuration. Every write goes through applySetting, which stores the value and
 * advances the settings version when it changes; subclasses override applySetting to act on a
 * setting. Defaults come from populateDefaults: loadDefaults collects them and initSettings
 * applies them. Numbers, booleans, strings and int/float/string arrays are persisted by
 * write/read; other values (boxes, requests) live only in memory. A null value removes the key.
 */
public class AppConfig implements Copyable, SettingsListener {

    /**
     * Type tags written as one byte before each value by write and matched by read; typeOf returns
     * -1 for anything without a tag, and write then skips that value.
     */
    private static final int TYPE_INT = 0;
    private static final int TYPE_LONG = 1;
    private static final int TYPE_FLOAT = 2;
    private static final int TYPE_BOOLEAN = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_INTS = 5;
    private static final int TYPE_FLOATS = 6;
    private static final int TYPE_STRINGS = 7;

    /**
     * The live settings; getValues hands out this same table, and changes made to it directly
     * bypass applySetting and leave version unchanged.
     */
    private final Hashtable values;
    /**
     * Null until loadDefaults runs, either directly or from initSettings, so getDefault returns
     * null before that.
     */
    private Hashtable defaults;
    /**
     * Counts stored-value changes, so two readings of getSettingsVersion that differ mean a key
     * was added, replaced or removed in between.
     */
    private int version;

    public AppConfig() {
        this(8);
    }

    public AppConfig(int capacity) {
        // Capacity is clamped to at least 1 because the copy constructor passes the source's size,
        // which may be 0.
        values = new Hashtable(Math.max(capacity, 1));
    }

    /**
     * A shallow copy: values are shared with source, the defaults are not copied.
     */
    public AppConfig(AppConfig source) {
        // Each copied value goes through applySetting, so a subclass override sees every value; in
        // this class the copy's version ends equal to the number of keys copied.
        this(source.values.size());
        copyFrom(source);
    }

    // ------------------------------------------------------------------ defaults

    /**
     * Fills pairs with the default value of every setting. The base class has none.
     */
    protected void populateDefaults(Hashtable pairs) {
    }

    public final void loadDefaults() {
        // Replaces any earlier defaults with a fresh table on each call.
        defaults = new Hashtable(16);
        populateDefaults(defaults);
    }

    /**
     * Applies every default collected by loadDefaults, so subclasses see each one in
     * applySetting.
     */
    public final void initSettings() {
        if (defaults == null) {
            loadDefaults();
        }
        // Defaults are applied in Hashtable enumeration order, which need not match the order
        // populateDefaults put them in, so overrides of applySetting must not rely on one setting
        // arriving before another.
        Enumeration keys = defaults.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            applySetting(key, defaults.get(key));
        }
    }

    public final Object getDefault(String key) {
        return defaults == null ? null : defaults.get(key);
    }

    /**
     * Stores value under key; null removes it. The version advances only when the stored value
     * changes.
     */
    public void applySetting(String key, Object value) {
        // Comparison uses equals, which for arrays is identity: storing the same array instance
        // again leaves version alone, while a new array with equal contents counts as a change.
        Object old = values.get(key);
        // Null means removal because a Hashtable cannot hold null values; removing an absent key
        // is not a change.
        if (value == null) {
            if (old != null) {
                values.remove(key);
                version++;
            }
        } else if (old == null || !old.equals(value)) {
            values.put(key, value);
            version++;
        }
    }

    public final int getSettingsVersion() {
        return version;
    }

    /**
     * Persists the values where the config has a store. A plain config has none and reports
     * false; settings that are saved to a file override this.
     */
    public boolean save() {
        return false;
    }

    // ------------------------------------------------------------------ writes

    public void put(String key, Object value) {
        applySetting(key, value);
    }

    public void put(String key, boolean value) {
        applySetting(key, Boolean.valueOf(value));
    }

    public final void set(String key, String value) {
        put(key, value);
    }

    public final void setObject(String key, Object value) {
        put(key, value);
    }

    public final void remove(String key) {
        applySetting(key, null);
    }

    public final void putInt(String key, int value) {
        applySetting(key, Integer.valueOf(value));
    }

    public final void setInt(String key, int value) {
        putInt(key, value);
    }

    public final void setPreference(String key, int value) {
        putInt(key, value);
    }

    public final void putLong(String key, long value) {
        applySetting(key, Long.valueOf(value));
    }

    public final void setLong(String key, long value) {
        putLong(key, value);
    }

    public final void putFloat(String key, float value) {
        applySetting(key, Float.valueOf(value));
    }

    public final void setFloat(String key, float value) {
        putFloat(key, value);
    }

    public final void putBoolean(String key, boolean value) {
        applySetting(key, Boolean.valueOf(value));
    }

    public final void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public final void setBool(String key, boolean value) {
        putBoolean(key, value);
    }

    public final void putString(String key, String value) {
        applySetting(key, value);
    }

    public final void setString(String key, String value) {
        putString(key, value);
    }

    public final void putArray(String key, int[] value) {
        applySetting(key, value);
    }

    public final void setIntArray(String key, int[] value) {
        putArray(key, value);
    }

    /**
     * Sets one element of a float array value, growing (or creating) the array as needed.
     */
    public final void setFloatAt(String key, int index, float value) {
        Object old = values.get(key);
        // A missing key, or a value of another type, starts from an empty array, so the old value
        // is replaced rather than converted.
        float[] array = old instanceof float[] ? (float[]) old : new float[0];
        // Always builds a new array and never writes into the stored one, so holders of the
        // earlier array keep the old contents and version always advances; e.g. length 2 with
        // index 4 gives length 5, with elements 2 and 3 set to 0.
        float[] copy = new float[Math.max(array.length, index + 1)];
        System.arraycopy(array, 0, copy, 0, array.length);
        copy[index] = value;
        applySetting(key, copy);
    }

    /**
     * Stored as one string with the items joined by sep.
     */
    public final void setStringArray(String key, String[] items, char sep) {
        // The items are joined into a single String, so getStringArray later splits that string
        // rather than returning a String[].
        applySetting(key, join(items, sep));
    }

    /**
     * Appends the items of list (joined by sep) to the list stored under key.
     */
    public final void appendList(String key, String list, char sep) {
        if (list == null || list.length() == 0) {
            return;
        }
        // Rebuilding old through getStringArray and join turns a stored String[] into a joined
        // string, so after an append the key holds a String: "a,b" plus "c" with ',' gives
        // "a,b,c".
        String old = join(getStringArray(key, sep), sep);
        // An empty stored list gives list itself, so no leading separator is added.
        applySetting(key, old == null || old.length() == 0 ? list : old + sep + list);
    }

    /**
     * Adds item to the list stored under key unless it is already in it.
     */
    public final void addValue(String key, String item, char sep) {
        String[] items = getStringArray(key, sep);
        for (int i = 0; i < items.length; i++) {
            // Matches whole items exactly and case-sensitively, without trimming, so " a" and "a"
            // count as different items.
            if (items[i].equals(item)) {
                return;
            }
        }
        appendList(key, item, sep);
    }

    public final void increment(String key) {
        // An absent or unparsable value counts as 0, so the first increment stores 1.
        putInt(key, getInt(key) + 1);
    }

    // ------------------------------------------------------------------ reads

    /**
     * The stored value as whatever type the caller expects; absent keys give null.
     */
    @SuppressWarnings("unchecked")
    public final <T> T get(String key) {
        // Unchecked cast: a wrong type argument only fails with ClassCastException where the
        // caller uses the result.
        return (T) values.get(key);
    }

    public final Object getValue(String key) {
        return values.get(key);
    }

    public final Hashtable getValues() {
        return values;
    }

    /**
     * This config's own key/value table.
     */
    public final AppConfig getProperties() {
        return this;
    }

    public final boolean contains(String key) {
        return values.containsKey(key);
    }

    public final int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Numbers are truncated, booleans give 1 or 0 and strings are parsed; absent or unparsable
     * values give def.
     */
    public final int getInt(String key, int def) {
        Object v = values.get(key);
        // Number covers every boxed numeric type, and intValue truncates, so a stored 2.9 gives 2.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                // Whitespace is trimmed before parsing, so " 42 " gives 42, while "4.5" is
                // unparsable and gives def.
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public final int getIntOr(String key, int def) {
        return getInt(key, def);
    }

    public final int getIntOrDefault(String key, int def) {
        return getInt(key, def);
    }

    public final int getIntSetting(String key) {
        return getInt(key);
    }

    /**
     * The int value of key, e.g. a device rating.
     */
    public final int idOf(String key) {
        return getInt(key);
    }

    /**
     * Unlike getInt, a Boolean gives 0 and there is no caller default; absent keys and unparsable
     * strings also give 0.
     */
    public final long getLong(String key) {
        Object v = values.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Likewise gives 0 for booleans, absent keys and unparsable strings; a stored Double is
     * narrowed to float.
     */
    public final float getFloat(String key) {
        Object v = values.get(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        if (v instanceof String) {
            try {
                return Float.parseFloat(((String) v).trim());
            } catch (NumberFormatException e) {
                return 0.0f;
            }
        }
        return 0.0f;
    }

    /**
     * True for Boolean.TRUE, a non-zero number or the string "true".
     */
    public final boolean getBoolean(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        if (v instanceof Number) {
            // Truncation happens before the test, so a stored 0.5 reads as false.
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            // Any case and surrounding whitespace are accepted, so " TRUE " is true; every other
            // string, including "1", is false.
            return "true".equalsIgnoreCase(((String) v).trim());
        }
        return false;
    }

    public final boolean getBool(String key) {
        return getBoolean(key);
    }

    public final boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /**
     * Tests bits of an int value used as a flag set, e.g. EXTERNAL_LINKS_ENABLED.
     */
    public final boolean getBoolean(String key, int mask) {
        // True when any bit of mask is set: value 2 with mask 6 gives true, unlike hasBits.
        return (getInt(key) & mask) != 0;
    }

    public final boolean getFlag(String key, int mask) {
        return getBoolean(key, mask);
    }

    public final boolean isFlagSet(String key, int mask) {
        return getBoolean(key, mask);
    }

    public final boolean supports(String key) {
        return getBoolean(key);
    }

    public final boolean has(String key) {
        return getBoolean(key);
    }

    public final int lookup(String key) {
        return getInt(key);
    }

    /**
     * Element index of a float array value; 0 when the key or the element is absent.
     */
    public final float getFloatAt(String key, int index) {
        Object v = values.get(key);
        // Any value type other than float[] also gives 0.
        return v instanceof float[] && index < ((float[]) v).length ? ((float[]) v)[index] : 0.0f;
    }

    public final boolean hasBits(String key, int mask) {
        // True only when every bit of mask is set: value 2 with mask 6 gives false, while value 7
        // gives true.
        return (getInt(key) & mask) == mask;
    }

    public final String getString(String key) {
        Object v = values.get(key);
        // Any stored object is turned into text with toString, so numbers and booleans read as
        // their text forms.
        return v == null ? null : v.toString();
    }

    public final String getString(String key, String def) {
        Object v = values.get(key);
        return v == null ? def : v.toString();
    }

    /**
     * A stored String[] is returned as is; a string is split at sep. Absent keys give an empty
     * array.
     */
    public final String[] getStringArray(String key, char sep) {
        Object v = values.get(key);
        if (v instanceof String[]) {
            // The stored array itself is returned, so changing its elements alters the config
            // without going through applySetting or advancing version.
            return (String[]) v;
        }
        return split(v == null ? null : v.toString(), sep);
    }

    public final String[] getStrings(String key, char sep) {
        return getStringArray(key, sep);
    }

    public final String[] getList(String key, char sep) {
        return getStringArray(key, sep);
    }

    /**
     * A stored int[] is returned as is; a list string is parsed item by item.
     */
    public final int[] getArray(String key, char sep) {
        Object v = values.get(key);
        if (v instanceof int[]) {
            return (int[]) v;
        }
        // Unlike getInt, an item that does not parse throws NumberFormatException instead of
        // falling back to a default; an absent key gives an empty array.
        String[] items = getStringArray(key, sep);
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = Integer.parseInt(items[i].trim());
        }
        return result;
    }

    // ------------------------------------------------------------------ copies

    @Override
    public Object copy() {
        return new AppConfig(this);
    }

    public final void copyFrom(AppConfig source) {
        copyFrom(source, null);
    }

    /**
     * Applies every value of source except the keys listed in ignoredKeys.
     */
    public final void copyFrom(AppConfig source, String[] ignoredKeys) {
        // Reads source's table directly, so values are applied as they are stored, and keys
        // present here but absent from source are kept.
        Enumeration keys = source.values.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!isListed(ignoredKeys, key)) {
                applySetting(key, source.values.get(key));
            }
        }
    }

    // ------------------------------------------------------------------ persistence

    /**
     * Writes the persistable values as count, then key, type tag and value for each.
     */
    public void write(DataOutput out) throws IOException {
        // Keys are gathered first because the count written ahead of the entries must leave out
        // values that typeOf cannot tag.
        Vector keys = new Vector();
        Enumeration e = values.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (typeOf(values.get(key)) != -1) {
                keys.addElement(key);
            }
        }
        out.writeInt(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            Object v = values.get(key);
            int type = typeOf(v);
            out.writeUTF(key);
            out.writeByte(type);
            switch (type) {
                case TYPE_INT:
                    // Short and Byte share this tag and are read back as Integer.
                    out.writeInt(((Number) v).intValue());
                    break;
                case TYPE_LONG:
                    out.writeLong(((Long) v).longValue());
                    break;
                case TYPE_FLOAT:
                    // Double shares this tag, is narrowed to float here and is read back as Float.
                    out.writeFloat(((Number) v).floatValue());
                    break;
                case TYPE_BOOLEAN:
                    out.writeBoolean(((Boolean) v).booleanValue());
                    break;
                case TYPE_STRING:
                    out.writeUTF((String) v);
                    break;
                case TYPE_INTS: {
                    int[] a = (int[]) v;
                    // Arrays are written as their length as an int, followed by the elements.
                    out.writeInt(a.length);
                    for (int j = 0; j < a.length; j++) {
                        out.writeInt(a[j]);
                    }
                    break;
                }
                case TYPE_FLOATS: {
                    float[] a = (float[]) v;
                    out.writeInt(a.length);
                    for (int j = 0; j < a.length; j++) {
                        out.writeFloat(a[j]);
                    }
                    break;
                }
                // Only String[] reaches this branch, since keys with tag -1 were filtered out
                // above.
                default: {
                    String[] a = (String[]) v;
                    out.writeInt(a.length);
                    for (int j = 0; j < a.length; j++) {
                        out.writeUTF(a[j]);
                    }
                }
            }
        }
    }

    /**
     * Reads what write wrote and applies each value over the current ones.
     */
    public void read(DataInput in) throws IOException {
        // Entries are applied over the current values, so keys missing from the stream keep their
        // values and every change passes through applySetting.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            int type = in.readByte();
            Object v;
            switch (type) {
                case TYPE_INT:
                    v = Integer.valueOf(in.readInt());
                    break;
                case TYPE_LONG:
                    v = Long.valueOf(in.readLong());
                    break;
                case TYPE_FLOAT:
                    v = Float.valueOf(in.readFloat());
                    break;
                case TYPE_BOOLEAN:
                    v = Boolean.valueOf(in.readBoolean());
                    break;
                case TYPE_STRING:
                    v = in.readUTF();
                    break;
                case TYPE_INTS: {
                    int[] a = new int[in.readInt()];
                    for (int j = 0; j < a.length; j++) {
                        a[j] = in.readInt();
                    }
                    v = a;
                    break;
                }
                case TYPE_FLOATS: {
                    float[] a = new float[in.readInt()];
                    for (int j = 0; j < a.length; j++) {
                        a[j] = in.readFloat();
                    }
                    v = a;
                    break;
                }
                case TYPE_STRINGS: {
                    String[] a = new String[in.readInt()];
                    for (int j = 0; j < a.length; j++) {
                        a[j] = in.readUTF();
                    }
                    v = a;
                    break;
                }
                default:
                    // Entries read before the unknown tag have already been applied, and the
                    // stream is left in the middle of an entry.
                    throw new IOException("AppConfig.read(): unknown value type " + type + " for " + key);
            }
            applySetting(key, v);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        write(out);
    }

    public void readFrom(DataInput in) throws IOException {
        read(in);
    }

    // ------------------------------------------------------------------ helpers

    private static int typeOf(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return TYPE_INT;
        }
        if (v instanceof Long) {
            return TYPE_LONG;
        }
        if (v instanceof Float || v instanceof Double) {
            return TYPE_FLOAT;
        }
        if (v instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        if (v instanceof String) {
            return TYPE_STRING;
        }
        if (v instanceof int[]) {
            return TYPE_INTS;
        }
        if (v instanceof float[]) {
            return TYPE_FLOATS;
        }
        if (v instanceof String[]) {
            return TYPE_STRINGS;
        }
        // -1 marks values kept only in memory; write leaves them out.
        return -1;
    }

    private static boolean isListed(String[] keys, String key) {
        // A null list means nothing is ignored.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (key.equals(keys[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Items are joined as their text with no escaping: a sep inside an item splits it apart on the
     * next split, and zero items give the empty string.
     */
    private static String join(String[] items, char sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    private static String[] split(String list, char sep) {
        if (list == null || list.length() == 0) {
            return new String[0];
        }
        Vector parts = new Vector();
        int start = 0;
        // Runs up to i == length so the text after the last separator is added as the final item;
        // empty items are kept, so "a,,b" gives three items and "a," gives "a" and an empty item.
        for (int i = 0; i <= list.length(); i++) {
            if (i == list.length() || list.charAt(i) == sep) {
                parts.addElement(list.substring(start, i));
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
