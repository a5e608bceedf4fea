/*
 * Creates one PlaceholderNode when the class loads and returns it from getInstance.
 */
package app.ui.placeholder;

public class PlaceholderNode extends AbstractPlaceholder {

    private static PlaceholderNode instance = new PlaceholderNode();

    public static PlaceholderNode getInstance() {
        return instance;
    }
}
