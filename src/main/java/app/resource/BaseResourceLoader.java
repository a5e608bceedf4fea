/*
 * Default ResourceLoader: flush does nothing, types 0 and 1 are claimed, and getNames and getName
 * give null.
 */
package app.resource;

public abstract class BaseResourceLoader implements ResourceLoader {
    @Override
    public void flush() {
    }
    
    @Override
    public boolean handlesType(int n) {
        return n == 0 || n == 1;
    }
    
    @Override
    public String[] getNames(int n) {
        return null;
    }
    
    @Override
    public String getName(int n) {
        return null;
    }
}
