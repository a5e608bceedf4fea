/*
 * Base filter whose accept passes every object, null included.
 */
package app.util;

public class Filter {

    public boolean accept(Object value) {
        return true;
    }
}
