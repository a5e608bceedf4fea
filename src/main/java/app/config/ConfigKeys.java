/*
 * Stateless string helpers where qualify and compose are aliases and every name is built by plain
 * concatenation.
 */
package app.config;

/**
 * Builds the names of settings: a section name is a prefix and a key joined by '_', and a full
 * property name is a section name and a property joined the same way, e.g.
 * fullPropertyName("STATE", sectionName("PRODUCT", "lives_add")) gives
 * "PRODUCT_lives_add_STATE".
 */
public class ConfigKeys {

    public static String sectionName(String prefix, String key) {
        return prefix + "_" + key;
    }

    public static String fullPropertyName(String property, String section) {
        // The section comes first in the result even though property is the first argument; a null
        // argument appears as the text "null".
        return section + "_" + property;
    }

    /** The same as sectionName. */
    public static String qualify(String prefix, String key) {
        return sectionName(prefix, key);
    }

    /** The same as fullPropertyName. */
    public static String compose(String property, String section) {
        return fullPropertyName(property, section);
    }
}
