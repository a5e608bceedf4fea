package app.animation;

import app.xml.XmlData;

public abstract class AnimationBase extends XmlData {
    /**
     * 0 is what parseEndAction returns for "hold", so hold applies when no repeatMode attribute is
     * given.
     */
    private int repeatMode = 0;

    /** delay time */
    private int delay;

    /** This method parses end action from String
     * @param item the text representaion of end action
     * @return 1 for "loop", 0 for "hold" and 2 for "hide".
     * @throws IllegalArgumentException if the text is none of these.
     */
    public static int parseEndAction(String item) {
        // Matching is exact and case-sensitive, so "Loop" is rejected.
        if (item.compareTo("loop") == 0)
            return 1;
        else if (item.compareTo("hold") == 0)
            return 0;
        else if (item.compareTo("hide") == 0)
            return 2;
        else
            throw new IllegalArgumentException( "getEndActionFromString(): "
                        + item);
    }


    @Override
    protected boolean handleAttribute(String key, String value) {
        boolean result = super.handleAttribute(key, value);
        if (!result) {
            if (key.compareTo("repeatMode") == 0) {
                // An unknown value throws IllegalArgumentException out of attribute handling
                // instead of being ignored.
                setRepeatMode(parseEndAction(value));
                result = true;
            }
        }
        return result;
    }

    public final int getRepeatMode() {
        return repeatMode;
    }


    public final int getDelay() {
        return delay;
    }

    /** sets the repeat mode.
     * @param accessMode the repeat mode
     */
    public void setRepeatMode(int accessMode) {
        this.repeatMode = accessMode;
    }

    /** sets animation's delay time.
     * @param delay
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }
}
