/*
 * Connects slots whose names carry the cloud prefix to a CloudEventHandler. loadData, which
 * ResourceSlot.commit calls, passes the bytes and ref to the service and reports the service's
 * boolean as result 2; with no service, another prefix or no cloud id, it reports false.
 * storeCached, which ResourceSlot.load calls, parks the slot under its cloud id until onCloudData
 * hands over the data as result 0.
 */
package app.resource;

import app.prefs.PreferenceKeys;
import app.scene5.CloudEventHandler;
import app.scene5.CloudIds;
import app.scene5.CloudListener;
import java.io.IOException;
import java.util.Hashtable;

public abstract class CloudResourceLoader extends BaseResourceLoader implements CloudListener {
    private CloudEventHandler cloud;
    private Hashtable pending;

    public CloudResourceLoader() {
        this.pending = new Hashtable(16);
    }

    @Override
    public void loadData(final ResourceSlot slot, final Object o, final ResourceRef ref) throws IOException {
        boolean b = false;
        if (this.cloud != null) {
            final String name = slot.getName();
            if (PreferenceKeys.getPrefix(name).equals("cloud")) {
                final String idFromName = CloudIds.idFromName(name);
                if (idFromName != null) {
                    b = this.cloud.onData(idFromName, (byte[]) o, ref);
                }
            }
        }
        slot.onResult(2, b ? Boolean.TRUE : Boolean.FALSE);
    }

    @Override
    public void storeCached(final ResourceSlot slot) throws IOException {
        if (this.cloud == null) {
            return;
        }
        final String name = slot.getName();
        if (!PreferenceKeys.getPrefix(name).equals("cloud")) {
            return;
        }
        final String idFromName = CloudIds.idFromName(name);
        if (idFromName == null) {
            return;
        }
        // The slot is parked before hasKey is asked, and removed again if the service does not
        // know the id.
        this.pending.put(idFromName, slot);
        if (!this.cloud.hasKey(idFromName)) {
            this.pending.remove(idFromName);
        }
    }

    /**
     * The pending load of slot id takes the data the service delivers.
     */
    @Override
    public void onCloudData(final String id, final byte[] data) {
        final ResourceSlot slot = (ResourceSlot) this.pending.remove(id);
        if (slot != null) {
            slot.onResult(0, data);
        }
    }

    /**
     * Registering as the listener is what routes deliveries to onCloudData. With null the service
     * is cleared, so loadData then reports false and storeCached returns without parking the slot.
     */
    public void setCloudService(final CloudEventHandler cloud) {
        if ((this.cloud = cloud) != null) {
            this.cloud.setListener(this);
        }
    }
}
