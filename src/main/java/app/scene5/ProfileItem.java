/*
 * A named profile entry whose settings live in an AppConfig and whose icon and picture are
 * obtained lazily through the owning service. The owner's hint string names the property that
 * holds a mode index, which getIcon uses to create the icon; updateProperty clears the icon when
 * that property changes. Pictures go through the owner's resource bank: onValue starts a load from
 * PICTURE_URI and later polls the slot, setPicture posts an event to the owner scene, and destroy
 * releases the slot.
 */
package app.scene5;

import app.util.CopyUtil;
import app.util.Copyable;
import app.util.Destroyable;
import app.util.IntListener;
import app.config.AppConfig;
import config.Configurable;
import game.GameManager;
import game.ReusableBase;
import gui.element.Texture;
import app.meta.Named;

public class ProfileItem implements Named, Destroyable, IntListener, Copyable, Configurable {
    private CloudServiceBase owner;
    private final AppConfig properties;
    private ReusableBase icon;
    private Texture picture;
    /**
     * Resource bank slot id, -1 when none is held; isAttached tests exactly this.
     */
    private int pictureId;
    private String name;

    /**
     * initProperties is overridable and runs last, after the name and properties exist.
     */
    public ProfileItem(final CloudServiceBase obj, final String n) {
        this.owner = obj;
        this.properties = new AppConfig(4);
        this.pictureId = -1;
        this.setName(n);
        this.initProperties(this.properties);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    /**
     * Copies the properties and icon but shares the picture, and attaches to the same slot so that
     * the copy's own destroy, which releases the slot, has a matching attach.
     */
    public ProfileItem(final ProfileItem profileItem) {
        this.owner = profileItem.owner;
        this.name = profileItem.name;
        this.properties = (AppConfig) profileItem.properties.copy();
        this.pictureId = profileItem.pictureId;
        this.picture = profileItem.picture;
        this.icon = (ReusableBase) CopyUtil.copyOrNull(profileItem.icon);
        if (this.owner != null && this.pictureId != -1) {
            this.owner.getResourceBank().getSlot(this.pictureId).onAttach();
        }
    }

    @Override
    public Object copy() {
        return new ProfileItem(this);
    }

    /**
     * Built once, when the owner has a hint and the scene has a canvas: LOCAL true gives the
     * default mode, otherwise the mode at the index stored under the hint key, e.g. hint X with
     * X=3 gives createModeAt(3); a missing key passes Integer.MIN_VALUE.
     */
    public final ReusableBase getIcon() {
        if (this.icon == null && this.owner != null) {
            final String key = this.owner.getHint();
            if (key != null) {
                final GameManager canvas = this.getOwner().getCanvas();
                if (canvas != null) {
                    final int indexOfProperty = this.indexOfProperty(key);
                    this.setIcon(this.properties.getBoolean("LOCAL") ? canvas.createDefaultMode() : canvas.createModeAt(indexOfProperty));
                }
            }
        }
        return this.icon;
    }

    public final Texture getPicture() {
        if (this.picture == null && this.pictureId != -1) {
            this.setPicture((Texture) this.owner.getResourceBank().getSlotValue(this.pictureId));
        }
        return this.picture;
    }

    public int indexOfProperty(final String s) {
        return this.getProperties().getInt(s, Integer.MIN_VALUE);
    }

    /**
     * Falls back to getName when no NAME property is set.
     */
    public final String getDisplayName() {
        final String displayName = this.getProperties().getString("NAME");
        if (displayName == null) {
            return this.getName();
        }
        return displayName;
    }

    @Override
    public void destroy() {
        // Reset to -1 so a second destroy does not release the slot again.
        if (this.pictureId != -1) {
            this.owner.getResourceBank().release(this.pictureId, true);
            this.pictureId = -1;
        }
        this.picture = null;
    }

    public final SceneNode getOwner() {
        final CloudServiceBase owner = this.owner;
        if (owner == null) {
            return null;
        }
        return owner.getSceneNode();
    }

    protected void initProperties(final AppConfig appConfig) {
        appConfig.setBoolean("LOCAL", false);
    }

    public final boolean isAttached() {
        return this.pictureId != -1;
    }

    public final void setIcon(final ReusableBase icon) {
        this.icon = icon;
    }

    @Override
    public void onValue(final int n) {
        final AppConfig properties = this.getProperties();
        // NAME_FIRST is filled at most once, only for LOCAL items, from the owner scene's string;
        // a null lookup leaves it unset for the next call to retry.
        if (properties.getString("NAME_FIRST") == null && properties.getBoolean("LOCAL") && this.owner != null) {
            final String firstName = this.getOwner().isMultiuserEnabled();
            if (firstName != null) {
                properties.setString("NAME_FIRST", firstName);
            }
        }
        if (this.picture == null) {
            // With no slot yet, a load starts from PICTURE_URI; once a slot exists, later calls
            // retry getPicture while the picture is still null.
            if (this.pictureId == -1) {
                final String uri = properties.getString("PICTURE_URI");
                if (uri != null) {
                    this.pictureId = this.owner.getResourceBank().loadResource(uri, 2, 137);
                }
            } else {
                this.getPicture();
            }
        }
    }

    public void setPicture(final Texture texture) {
        this.picture = texture;
        // A non-null picture posts event type 4 to the owner scene, which hands it to its handlers
        // on its next onValue.
        if (this.picture != null) {
            final SceneNode owner = this.getOwner();
            if (owner != null) {
                owner.scheduleEvent(this.owner, this, 4);
            }
        }
    }

    /**
     * Needs a non-null owner and key. For the hint key, n2 == 1 on a LOCAL item skips storing;
     * otherwise the icon is cleared so getIcon rebuilds it from the new index. Other keys are
     * always stored.
     */
    public void updateProperty(final String key, final int n, final int n2) {
        int value = 1;
        if (key.equals(this.owner.getHint())) {
            if (n2 == 1 && this.getProperties().getBoolean("LOCAL")) {
                value = 0;
            } else {
                this.setIcon(null);
            }
        }
        if (value != 0) {
            this.getProperties().setInt(key, n);
        }
    }

    @Override
    public final AppConfig getProperties() {
        return this.properties;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
