/*
 * Shared singleton factory whose arrays are typed SortGroup[], so they can hold only SortGroup
 * elements.
 */
package app.render;

import app.collection.ArrayFactory;

public class NodeArrayFactory implements ArrayFactory {

    private static final NodeArrayFactory INSTANCE = new NodeArrayFactory();

    public static NodeArrayFactory getInstance() {
		return INSTANCE;
	}

    @Override
    public final Object[] newArray(int quantity) {
		return new SortGroup[quantity];
	}
}
