/*
 * Pairs an advert manager with the number of consent answers its privacy screens show; both are
 * fixed at construction and are only read back.
 */
package app.ui2;

import app.consent.AdvertManager;

/**
 * What the ad privacy screens offer for a manager: mode is the number of answers shown (2:
 * personalized or non-personalized ads).
 */
public class ConsentOptions
{
    private final AdvertManager manager;
    private final int mode;

    public ConsentOptions(AdvertManager manager, int mode)
    {
        this.manager = manager;
        this.mode = mode;
    }

    public final AdvertManager getManager()
    {
        return manager;
    }

    public final int getMode()
    {
        return mode;
    }
}
