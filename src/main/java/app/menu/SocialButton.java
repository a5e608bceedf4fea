/*
 * Adds to MenuElement a reference to one CloudServiceBase, fixed at construction, so code handling
 * the button's action can reach the service behind it.
 */
package app.menu;

import app.consent.ActorBase;
import app.consent.MenuElement;
import app.scene5.CloudServiceBase;

/**
 * A menu button of a cloud or social service.
 */
public class SocialButton extends MenuElement {
    private final CloudServiceBase service;

    public SocialButton(MenuScreen screen, ActorBase container, int elementId, CloudServiceBase service,
                        int actionId, int flags) {
        super(screen, container, elementId, actionId, flags);
        this.service = service;
    }

    public final CloudServiceBase getService() {
        return service;
    }
}
