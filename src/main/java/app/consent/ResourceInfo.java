/*
 * An immutable record of an id, a label, a count and a weight; the three-argument constructor
 * leaves the label null.
 */
package app.consent;

public class ResourceInfo
{
	private final int id;
	private String label;
	private int count;
	private float weight;

	public ResourceInfo(int id, String label, int count, float weight)
	{
		this.id = id;
		this.label = label;
		this.count = count;
		this.weight = weight;
	}

	public ResourceInfo(int id, int count, float weight)
	{
		this(id, null, count, weight);
	}

	public final String getLabel()
	{
		return this.label;
	}

	public final int getId()
	{
		return this.id;
	}

	public final int getCount()
	{
		return this.count;
	}

	public final float getWeight()
	{
		return this.weight;
	}
}
