/*
 * A navigation button tied to a cloud service. setController registers it as a handler for
 * session-state updates, and onDestroy removes it again. For the sign-in subtype, its checked
 * value follows controller.isConnected(). Pressing it disconnects or connects, depending on the
 * controller's state. A button of the home subtype calls goHome instead.
 */
package app.scene;

import app.scene3.SceneNode;
import app.scene5.CloudRequestHandler;
import app.scene5.CloudServiceBase;
import app.scene5.CloudSessionState;
import app.config.AppConfig;
import ui.scene.ViewParams;

public class SignInButton extends NavigableScene implements CloudRequestHandler {
    private CloudServiceBase controller;
    /**
     * Mirrors the button's value: true is stored as 1 and false as 0.
     */
    private boolean checked;

    public SignInButton(HomeScene gameContext, int i, int i2, ViewParams viewParams, CloudServiceBase cloudServiceBase) {
        super(gameContext, i, i2, viewParams);
        setController(cloudServiceBase);
    }

    @Override
    public void setChild(SceneNode sceneNode) {
        super.setChild(sceneNode);
        refreshChecked();
    }

    @Override
    public void handle(CloudSessionState cloudSessionState) {
        if (isSignInButton()) {
            int i = cloudSessionState.type;
            // Only session-state types 0, 1 and 2 cause a re-sync.
            if (i == 0 || i == 1 || i == 2) {
                refreshChecked();
            }
        }
    }

    protected final boolean isSignInButton() {
        // The sign-in subtype is read from the controller's stats; without one it is no sign-in button.
        return this.controller != null && getSubtype() == this.controller.getConfig().getInt("BUTTON_SUBTYPE_SIGNIN");
    }

    public void setController(CloudServiceBase cloudServiceBase) {
        this.controller = cloudServiceBase;
        if (cloudServiceBase != null) {
            cloudServiceBase.getSceneNode().addHandler(this);
        }
    }

    protected void setChecked(boolean z) {
        this.checked = z;
        setValue(z ? 1 : 0);
    }

    public void refreshChecked() {
        // The state flips only when it differs from the connection state, so setValue runs only on
        // real changes.
        if (isSignInButton() && this.checked != this.controller.isConnected()) {
            setChecked(!this.checked);
        }
    }

    @Override
    protected void onLayerChanged(int i, int i2) {
        // The button's own press steps run first, as for every button.
        super.onLayerChanged(i, i2);
        CloudServiceBase cloudServiceBase;
        // Acts only on state 2 and only when a controller is set. A sign-in button never reaches
        // the home check below.
        if (i2 == 2 && (cloudServiceBase = this.controller) != null) {
            AppConfig stats = cloudServiceBase.getConfig();
            if (isSignInButton()) {
                boolean z = false;
                // A connected controller gets setBusy and the button is unchecked. An idle one
                // gets setIdle and the button is checked. In any other state the press is ignored.
                if (this.controller.isConnected()) {
                    this.controller.setBusy();
                } else if (this.controller.isIdle()) {
                    this.controller.setIdle();
                    z = true;
                } else {
                    return;
                }
                setChecked(z);
                return;
            }
            if (getSubtype() == stats.getInt("BUTTON_SUBTYPE_HOME")) {
                this.controller.goHome();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the same controller's node that setController registered with.
        if (this.controller != null) {
            this.controller.getSceneNode().removeHandler(this);
        }
    }
}
