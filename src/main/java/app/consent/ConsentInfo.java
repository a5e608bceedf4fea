/*
 * Holds one network's privacy status code together with the game context; the status is 0 until it
 * is set.
 */
package app.consent;

import app.game.GameContext;

/**
 * The player's answer on ad privacy, as an ad network needs it: 0 unknown, 1 non-personalized
 * ads only, 2 personalized ads allowed (the codes of {@link PrivacyStatus#parsePrivacyStatus}).
 */
public class ConsentInfo {
    private final GameContext context;
    private int status;

    public ConsentInfo(GameContext context) {
        this.context = context;
    }

    public final GameContext getContext() {
        return context;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Any int is stored unchanged, and every code other than 2 reads as not personalized.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /** True only when the player allowed personalized ads. */
    public final boolean isPersonalized() {
        return status == 2;
    }
}
