package app.util;

public interface Initializable {
    /**
     * ObjectFactory calls this on new objects when flag 1 is set.
     */
    void initialize();
}
