package app.render;

/**
 * VertexBuffer appends a new link after the first active link it finds and makes the new one
 * active.
 */
public interface LinkedNode {

    public LinkedNode next();

    /**
	 * Returns true if this link is active and otherwise false.
	 */
    public boolean isActive();

    /** Marks this link active or inactive.
	 * @param value true to make the link active
	 */
    public void setActive(boolean value);

    /**
	 * Sets the next link in the chain.
	 * 
	 * @param next new link to set as the next. May be null.
	 */
    public void setNext(LinkedNode next);

}
