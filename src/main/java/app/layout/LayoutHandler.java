/*
 * Declares the one hook a Measurable hands its work to: it receives the node and the value, and
 * returns the measure.
 */
package app.layout;

import app.render.CountedNode;
import app.util.Copyable;

/**
 * Computes a node's measure for a given value; see CountedNode.measure.
 */
public interface LayoutHandler extends Copyable {

    int compute(CountedNode node, int value);
}
