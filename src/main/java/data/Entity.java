/*
 * Keeps name arrays in one Hashtable under string keys: "table/-1" for a table's own names and
 * "table/id" for the sub-names under one id. All lookups go through nameOf and idOf, which fall
 * back to numbers, and the type helpers are the same lookups fixed to table 2008.
 */
package data;

import java.util.Hashtable;

/**
 * Name table of a world: the ids of a table (an object type) have names, and the ids under one
 * table id can have names of their own. Table 2008 holds the entity types of level documents, with
 * their subtypes as the sub-names. An id without a name is written as its number, and a number
 * reads back as that id.
 */
public class Entity {
    /** The table whose names and sub-names are the entity types and subtypes. */
    public static final int ENTITY_TYPES = 2008;

    private final Hashtable names = new Hashtable();

    public void putNames(int table, String[] tableNames) {
        // -1 is the id part of a table's own key, so putSubNames with id -1 would replace the
        // table's names.
        this.names.put(key(table, -1), tableNames);
    }

    public void putSubNames(int table, int id, String[] subNames) {
        this.names.put(key(table, id), subNames);
    }

    /** The name of id in table. */
    public String getName(int table, int id) {
        return nameOf((String[]) this.names.get(key(table, -1)), id);
    }

    /** The id named name in table, or -1 for a null or unknown name. */
    public int getId(int table, String name) {
        return idOf((String[]) this.names.get(key(table, -1)), name);
    }

    public String getTypeName(int typeId) {
        return getName(ENTITY_TYPES, typeId);
    }

    public String getSubTypeName(int typeId, int subTypeId) {
        return nameOf((String[]) this.names.get(key(ENTITY_TYPES, typeId)), subTypeId);
    }

    public int getTypeId(String typeName) {
        return getId(ENTITY_TYPES, typeName);
    }

    public int getSubTypeId(int typeId, String subTypeName) {
        return idOf((String[]) this.names.get(key(ENTITY_TYPES, typeId)), subTypeName);
    }

    private static String key(int table, int id) {
        // Table 2008 with id 3 gives "2008/3".
        return table + "/" + id;
    }

    private static String nameOf(String[] tableNames, int id) {
        // An id out of range, a null slot or a missing table gives the number as text, so id 7
        // becomes "7".
        if (tableNames != null && id >= 0 && id < tableNames.length && tableNames[id] != null) {
            return tableNames[id];
        }
        return Integer.toString(id);
    }

    private static int idOf(String[] tableNames, String name) {
        if (name == null) {
            return -1;
        }
        if (tableNames != null) {
            // A name matches by position, and the first match wins when names repeat.
            for (int i = 0; i < tableNames.length; i++) {
                if (name.equals(tableNames[i])) {
                    return i;
                }
            }
        }
        // A name not in the table is read as a number with its spaces trimmed, so " 12 " gives 12;
        // any other text gives -1.
        try {
            return Integer.parseInt(name.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
