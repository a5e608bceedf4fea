/*
 * Empty abstract base for Orderable and Copyable types, with a no-argument constructor and a copy
 * constructor.
 */
package game;

import app.util.Copyable;
import app.util.Orderable;

public abstract class ReusableBase implements Orderable, Copyable {
	protected ReusableBase() {
	}

	protected ReusableBase(ReusableBase toCopy) {
	}
}
