/*
 * Picks one of three shared control profiles from the app config and the context's touch mode.
 */
package app.ui2;

import app.game.GameContext;

/**
 * The control schemes of a game, numbered as the input's control modes: tilt (variant 2) when
 * motion sensing is on, touch (0) on a touch screen, keys or controllers (1) otherwise.
 */
public class ControlProfiles
{
    /**
     * One control scheme.
     */
    public static final class Profile
    {
        private final int variant;

        Profile(int variant)
        {
            this.variant = variant;
        }

        public int getVariant()
        {
            return variant;
        }
    }

    /**
     * There is one instance per variant, stored at that variant's index, so forContext always
     * returns the same object for a scheme and profiles can be compared by identity.
     */
    private static final Profile[] PROFILES = { new Profile(0), new Profile(1), new Profile(2) };

    /**
     * The scheme the game uses in context.
     */
    public Profile forContext(GameContext context)
    {
        // Motion sensing wins over touch mode: with it enabled, a touch screen still gets the tilt
        // profile.
        if(context.getApp().getConfig().getBoolean("MOTION_SENSING_ENABLED"))
            return PROFILES[2];
        return context.isTouchMode() ? PROFILES[0] : PROFILES[1];
    }
}
