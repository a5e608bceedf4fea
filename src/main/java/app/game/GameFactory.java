/*
 * Declares the one hook through which the game gets a platform's social or cloud service by source
 * name.
 */
package app.game;

import app.scene5.CloudServiceBase;

/**
 * Makes the social or cloud service of a source name ("GOOGLE", "APPLE", "AMAZON", "FACEBOOK",
 * "TWITTER", "META"), or gives null when the platform has none for it.
 */
public interface GameFactory {
    CloudServiceBase create(GameContext context, String source);
}
