/*
 * Lets code reach an object's settings table through getProperties.
 */
package config;

import app.config.AppConfig;

/**
 * An object whose properties are kept in a settings table.
 */
public interface Configurable {

	AppConfig getProperties();
}
