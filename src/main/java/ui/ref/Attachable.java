/*
 * Attach and detach callbacks that RefUtil invokes when objects are retained, released or
 * replaced.
 */
package ui.ref;

public interface Attachable {

	int onDetach();
	int onAttach();

}
