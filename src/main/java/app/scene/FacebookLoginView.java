/*
 * Toggle button for the service named FACEBOOK, looked up once in the constructor. A press signs
 * out or in and sets the value to match.
 */
package app.scene;

import app.scene5.CloudServiceBase;
import ui.scene.ViewParams;

/**
 * Button 508/65: signs in to the FACEBOOK service, or out when connected. Value 1 shows a
 * connected service. Without that service the press does nothing.
 */
public class FacebookLoginView extends NavigableScene {

	private final CloudServiceBase service;

	public FacebookLoginView(HomeScene parent, int kind, int subKind, ViewParams params) {
		super(parent, kind, subKind, params);
		// When no such service exists this stays null, and every press is then ignored.
		this.service = parent.getContext().getSocialNode().findChild("FACEBOOK");
	}

	@Override
	protected void onLayerChanged(int oldLayer, int newLayer) {
		super.onLayerChanged(oldLayer, newLayer);
		if (newLayer == 2 && oldLayer != 2 && this.service != null) {
			// The same calls the sign-in button makes: setBusy signs out, setIdle signs in.
			if (this.service.isConnected()) {
				this.service.setBusy();
				this.setValue(0);
			} else if (this.service.isIdle()) {
				this.service.setIdle();
				this.setValue(1);
			}
		}
	}
}
