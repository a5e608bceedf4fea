/*
 * Declares how a widget is handed the text source it takes its setting from.
 */
package app.choice;

import text.DefaultFont;

/**
 * A widget that shows one of the entries of a text source as its setting.
 */
public interface SettingWidget {

	void setSource(DefaultFont source);
}
