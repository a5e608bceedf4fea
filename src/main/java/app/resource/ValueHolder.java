package app.resource;

/**
 * Holds three objects, and only third has a setter here.
 */
public class ValueHolder {
    private Object second;
	private Object third;
	private Object first;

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
