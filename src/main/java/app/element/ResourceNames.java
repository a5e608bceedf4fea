/*
 * A single-entry constant array holding the extension of XML resources.
 */
package app.element;

/**
 * File name extensions of the resources written in XML.
 */
public class ResourceNames {
    public static final String[] NAMES = new String[] { "xml" };
}
