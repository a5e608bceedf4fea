/*
 * A string-keyed get and set pair for arbitrary object values.
 */
package props;

/**
 * Something holding named properties.
 */
public interface PropertyHolder {
    Object getProperty(String key);

    void setProperty(String key, Object value);
}
