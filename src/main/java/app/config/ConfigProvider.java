/*
 * Gives access to the AppConfig map that holds an object's persisted state.
 */
package app.config;

/**
 * Something that keeps its persisted state in a settings map.
 */
public interface ConfigProvider {
    AppConfig getStateMap();
}
