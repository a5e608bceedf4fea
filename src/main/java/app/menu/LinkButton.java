/*
 * Adds an image and a URL to MenuElement, both fixed at construction and exposed only through
 * getters; nothing here opens the URL, which is left to code reading getUrl.
 */
package app.menu;

import app.consent.ActorBase;
import app.consent.MenuElement;
import text.DefaultFont;

/**
 * A menu button that opens a URL.
 */
public class LinkButton extends MenuElement {
    private final DefaultFont image;
    private final String url;

    public LinkButton(MenuScreen screen, ActorBase container, int elementId, DefaultFont image, String url,
                      int actionId, int flags) {
        super(screen, container, elementId, actionId, flags);
        this.image = image;
        this.url = url;
    }

    public final DefaultFont getImage() {
        return image;
    }

    public final String getUrl() {
        return url;
    }
}
