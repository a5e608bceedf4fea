/*
 * With only a private constructor, no instance can be made outside this class.
 */
package widget;

/**
 * Token passed to the Options constructor; callers pass null.
 */
@Deprecated
public final class AccessMarker {
	private AccessMarker() {
	}
}
