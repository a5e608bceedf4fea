/*
 * A Node holding two ints, a flag, a type, an extra int and a name. copy duplicates it, and
 * readFrom leaves the decoding to the loader's convertItem.
 */
package app.tag;

import app.loader.AbstractBinaryLoader;
import app.ui.node.Node;
import java.io.DataInput;
import java.io.IOException;

public class TagRecord extends Node {
    public int firstValue;
    
	public int secondValue;
	
	public boolean flag;

	public int type;
	public int extraValue;

	public String name;

	public TagRecord() {
		super(1000);
	}

	/**
	 * Starts from the Node copy constructor, then copies every field declared here.
	 */
	protected TagRecord(TagRecord source) {
		super(source);
		this.firstValue = source.firstValue;
		this.secondValue = source.secondValue;
		this.flag = source.flag;
		this.type = source.type;
		this.extraValue = source.extraValue;
		this.name = source.name;
	}

	@Override
	public Object copy() {
		return new TagRecord(this);
	}

	@Override
	public void readFrom(DataInput in, AbstractBinaryLoader loader) throws IOException {
		loader.convertItem(1000, this, in);
	}
}
