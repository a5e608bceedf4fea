/*
 * A marker type that adds nothing to BaseMarker.
 */
package ui.ref;

import common.BaseMarker;

public class RefMarker extends BaseMarker {
}
