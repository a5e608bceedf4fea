/*
 * Declares the accessor for the AppConfig settings table that an object carries.
 */
package app.config;

/**
 * An object that carries its own settings table.
 */
public interface LevelConfig {

	AppConfig getConfig();
}
