/*
 * Receives each object RefUtil retains or releases, before that object's own attach or detach
 * callback.
 */
package ui.ref;

public interface RefListener {

	void onRelease(Object object);
	void onRetain(Object object);
}
