/*
 * Interface exposing a string tag, with nested listener types for named changes and events on a
 * Tagged object.
 */
package widget;

@Deprecated
public interface Tagged {
	interface OnChangeListener {
		void onChanged(Tagged property, String name);
		}
	interface OnEventListener {
		void onEvent(Tagged property);
		}
	String getTag();
	}
