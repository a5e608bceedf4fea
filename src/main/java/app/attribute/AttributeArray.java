/*
 * Holds two parallel arrays read by the same index: property ids and the value arrays that go with
 * them.
 */
package app.attribute;

/**
 * Property values a node is filled with when it is built: pairs of a property id (see
 * app.core.Layoutable.applyValue) and its values.
 */
public class AttributeArray {

    private final int[] properties;
    private final float[][] values;

    public AttributeArray(int[] properties, float[][] values) {
        this.properties = properties;
        this.values = values;
    }

    public final int size() {
        // The count comes from properties alone, so values needs at least as many entries for
        // getValues to reach every index.
        return properties.length;
    }

    public final int getProperty(int index) {
        return properties[index];
    }

    public final float[] getValues(int index) {
        return values[index];
    }
}
