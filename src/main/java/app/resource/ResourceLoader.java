package app.resource;

import java.io.IOException;

/**
 * Contract between the bank and its loaders: ResourceSlot.load calls storeCached, commit calls
 * loadData, and flushLoaders calls flush.
 */
public interface ResourceLoader {
	void flush();

	void loadData(ResourceSlot slot, Object data, ResourceRef ref) throws IOException;

	String[] getNames(int type);

	String getName(int type);

	void storeCached(ResourceSlot slot) throws IOException;

	boolean handlesType(int type);
}
