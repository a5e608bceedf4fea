/*
 * Base for loaders that hand each slot on to another loader, picked by ResourceUtil.sourceType of
 * the slot's effective index, and then post-process the answer. Before handing on, it sets itself
 * as the slot's handler, so the inner loader's answer arrives at handleResult. handleResult
 * transforms loaded data and passes write outcomes on unchanged. Its own flag 1 enables
 * storeCached, which ResourceSlot.load calls, and flag 2 enables loadData, which commit calls.
 */
package app.resource;

import app.action.BaseAction;
import java.io.IOException;

public abstract class SimpleLoader extends BaseAction implements ResourceLoader, ResultHandler {
    protected final ResourceBank bank;
    protected final String[] extensions;
    
    public SimpleLoader(final ResourceBank bank, final String[] extensions, final int n) {
        this.bank = bank;
        this.extensions = extensions;
        this.setFlags(n);
    }
    
    @Override
    public void handleResult(final ResourceSlot resourceSlot, final int n, final Object o) {
        // Only codes 0 and 2 are passed on, and code 1 is dropped. Null load data skips transform,
        // so the slot still resets.
        switch (n) {
            case 0: {
                resourceSlot.onResult(0, (o == null) ? o : this.transform(o, resourceSlot));
                break;
            }
            case 2: {
                resourceSlot.onResult(2, o);
                break;
            }
        }
    }
    
    protected abstract Object transform(final Object p0, final ResourceSlot p1);
    
    @Override
    public void flush() {
    }
    
    @Override
    public void loadData(final ResourceSlot resourceSlot, final Object o, final ResourceRef resourceRef) throws IOException {
        if (this.hasAnyFlag(2)) {
            final int effectiveIndex = resourceSlot.getEffectiveIndex();
            final int e = ResourceUtil.sourceType(effectiveIndex);
            ResourceLoader loader = this.bank.getLoader(e);
            Object prepareData = this.prepareData(effectiveIndex, o);
            // Passing e as the handler state makes e the effective index, so a further
            // SimpleLoader below steps once more through sourceType.
            resourceSlot.setHandler(e, this);
            loader.loadData(resourceSlot, prepareData, resourceRef);
        }
        else {
            resourceSlot.onResult(2, Boolean.FALSE);
        }
    }
    
    protected Object prepareData(final int n, final Object o) {
        return o;
    }
    
    @Override
    public final String[] getNames(final int n) {
        return this.extensions;
    }
    
    @Override
    public String getName(final int n) {
        final String[] names = this.getNames(n);
        if (names != null) {
            return names[0];
        }
        return null;
    }
    
    @Override
    public void storeCached(final ResourceSlot resourceSlot) throws IOException {
        if (this.hasAnyFlag(1)) {
            final int e = ResourceUtil.sourceType(resourceSlot.getEffectiveIndex());
            final ResourceLoader loader = this.bank.getLoader(e);
            resourceSlot.setHandler(e, this);
            loader.storeCached(resourceSlot);
        }
        else {
            // Without flag 1 a null load result is reported, which resets the slot.
            resourceSlot.onResult(0, null);
        }
    }
}
