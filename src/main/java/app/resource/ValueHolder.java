package app.resource;

/**
 * Two versions of a stored record, the first the local one and the second the remote one, and
 * the third that merges them, which the record's loader sets.
 */
public class ValueHolder {
    private Object second;
	private Object third;
	private Object first;

	public ValueHolder(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public final Object getThird() {
		return this.third;
	}

	public final Object getFirst() {
		return this.first;
	}

	public final Object getSecond() {
		return this.second;
	}

	public void setThird(Object third) {
		this.third = third;
	}
}
