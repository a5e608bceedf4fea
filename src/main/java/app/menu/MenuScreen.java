/*
 * Holds a menu's state in EntityLists: its container panels, its buttons, the actors' registered
 * and active actions, and the element ids marked to promote or highlight. A subclass builds
 * containers with loadContainers and buttons in createControls, which runAction or update call
 * once, through ensureControls, before anything else. runAction clears both mark lists before
 * calling onButtonAction, so the marks describe only the latest action. Slots a subclass chooses
 * go out through dispatchAction to the ActionHandler, and actors register and toggle their actions
 * through the Capabilities methods.
 */
package app.menu;

import app.collection.EntityList;
import app.consent.ActionEvent;
import app.consent.ActorBase;
import app.consent.Capabilities;
import app.consent.MenuElement;
import app.consent.ResourceInfo;
import app.ui2.LevelConfig;
import store.Product;
import store.StoreCatalog;
import store.StoreManager;

/**
 * A menu of buttons placed in container panels (actors made from ResourceInfo by
 * createScreenForId). createControls adds the buttons the first time the menu is used. Each
 * button action is answered by onButtonAction with the id of the place to go to; while it runs,
 * the menu marks buttons to promote and to highlight. The actors register the actions they
 * offer with the menu.
 */
public abstract class MenuScreen implements Capabilities {

    /**
     * Called with the slots that actions are dispatched through.
     */
    public interface ActionHandler {
        void onAction(MenuScreen menu, int slot);
    }

    /** The texts buttons read. */
    protected final LevelConfig context;
    private final StoreManager store;
    private final int id;
    /**
     * Containers keep the order loadContainers met them in, so getContainer returns the first one
     * with a given layer.
     */
    private final EntityList containers = new EntityList(4, 4);
    private final EntityList elements = new EntityList(8, 8);
    private final EntityList actions = new EntityList(4, 4);
    /**
     * Kept apart from actions: setActionActive adds here without checking that the actor was
     * registered with addAction.
     */
    private final EntityList activeActions = new EntityList(4, 4);
    /**
     * Both lists hold boxed element ids, each at most once through addUnique, and both are emptied
     * at the start of each runAction.
     */
    private final EntityList promoted = new EntityList(4, 4);
    private final EntityList highlighted = new EntityList(4, 4);
    private ActionHandler actionHandler;
    /**
     * Set once createControls has been called and never reset, so controls are built at most once
     * per menu.
     */
    private boolean controlsCreated;

    public MenuScreen(LevelConfig context, StoreManager store, int id) {
        this.context = context;
        this.store = store;
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    // ---------------------------------------------------------------- containers

    /**
     * Makes a container for each resource info; infos createScreenForId declines are skipped.
     */
    protected void loadContainers(ResourceInfo[] infos) {
        for (int i = 0; i < infos.length; i++) {
            ActorBase container = createScreenForId(infos[i]);
            if (container != null) {
                containers.add(container);
            }
        }
    }

    /**
     * The container panel for info; the base menu has none.
     */
    protected ActorBase createScreenForId(ResourceInfo info) {
        return null;
    }

    /**
     * The container with layer id, or null.
     */
    public final ActorBase getContainer(int id) {
        for (int i = 0; i < containers.size(); i++) {
            ActorBase container = (ActorBase) containers.get(i);
            if (container.getLayer() == id) {
                return container;
            }
        }
        return null;
    }

    public final ActorBase findActor(int id) {
        return getContainer(id);
    }

    // ---------------------------------------------------------------- buttons

    protected void addElement(MenuElement element) {
        elements.add(element);
    }

    public final int getElementCount() {
        return elements.size();
    }

    public final MenuElement getElement(int index) {
        return (MenuElement) elements.get(index);
    }

    /**
     * Searches linearly in the order buttons were added; if ids repeat, the earliest button wins.
     */
    public final MenuElement findElement(int elementId) {
        for (int i = 0; i < elements.size(); i++) {
            MenuElement element = (MenuElement) elements.get(i);
            if (element.getElementId() == elementId) {
                return element;
            }
        }
        return null;
    }

    /**
     * The product button of container whose product has key, or null.
     */
    public final MenuElement findElementByKey(ActorBase container, String key) {
        // Containers are compared by identity, and only ProductButtons are tested, by their
        // product's key.
        for (int i = 0; i < elements.size(); i++) {
            MenuElement element = (MenuElement) elements.get(i);
            if (element.getContainer() == container && element instanceof ProductButton
                    && key.equals(((ProductButton) element).getProduct().getKey())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Adds a button for product key to container when the store has that product.
     */
    protected void addProductButton(int elementId, ActorBase container, int flags, String key) {
        // A menu without a store, a null container, or a key the catalog does not know all add
        // nothing, silently.
        if (store == null || container == null) {
            return;
        }
        Product product = store.getCatalog().findProduct(key);
        if (product != null) {
            // Every product button gets action id 1650, whatever its key.
            addElement(new ProductButton(this, container, elementId, 1650, flags, product));
        }
    }

    protected final void attachPurchase(int elementId, ActorBase container, int flags, String key) {
        addProductButton(elementId, container, flags, key);
    }

    public final StoreManager getStoreController() {
        return store;
    }

    /**
     * Returns the same store as getStoreController.
     */
    public final StoreManager getPurchaseSource() {
        return store;
    }

    public final StoreCatalog getCatalog() {
        // A menu made without a store gives a null catalog here instead of failing.
        return store == null ? null : store.getCatalog();
    }

    // ---------------------------------------------------------------- promotion

    protected final void promote(int elementId) {
        promoted.addUnique(Integer.valueOf(elementId));
    }

    protected final void highlight(int elementId) {
        highlighted.addUnique(Integer.valueOf(elementId));
    }

    public final boolean isPromoted(int elementId) {
        return promoted.contains(Integer.valueOf(elementId));
    }

    public final boolean isHighlighted(int elementId) {
        return highlighted.contains(Integer.valueOf(elementId));
    }

    // ---------------------------------------------------------------- running

    /**
     * Adds the menu's buttons; called once, before the first action or update.
     */
    protected void createControls() {
    }

    /**
     * The place an action of a container leads to, or -1.
     */
    protected int onButtonAction(ActionEvent event) {
        return -1;
    }

    protected void onUpdate() {
    }

    /**
     * Answers event: the promotions and highlights are worked out afresh and the target id is
     * returned.
     */
    public final int runAction(ActionEvent event) {
        ensureControls();
        // The lists are cleared before the subclass runs, so promote and highlight calls from
        // onButtonAction start from nothing; update leaves the marks alone, so they persist until
        // the next action.
        promoted.clear();
        highlighted.clear();
        return onButtonAction(event);
    }

    public final void update() {
        ensureControls();
        onUpdate();
    }

    private void ensureControls() {
        if (!controlsCreated) {
            // The flag is set before createControls runs, so a call to runAction or update from
            // inside createControls does not enter it again, and a createControls that throws is
            // not retried.
            controlsCreated = true;
            createControls();
        }
    }

    public final ActionHandler getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    /**
     * Hands slot to the action handler.
     */
    protected final void dispatchAction(int slot) {
        // With no handler set, the slot is dropped.
        if (actionHandler != null) {
            actionHandler.onAction(this, slot);
        }
    }

    // ---------------------------------------------------------------- actions of the actors

    @Override
    public void addAction(ActorBase actor) {
        actions.addUnique(actor);
    }

    @Override
    public void removeAction(ActorBase actor) {
        // The actor is removed from both lists, so a removed actor never stays active.
        actions.remove(actor);
        activeActions.remove(actor);
    }

    @Override
    public void setActionActive(ActorBase actor, boolean active) {
        if (active) {
            activeActions.addUnique(actor);
        } else {
            activeActions.remove(actor);
        }
    }

    public final boolean isActionActive(ActorBase actor) {
        return activeActions.contains(actor);
    }

    /**
     * The menu's commands are carried out by the menu itself.
     */
    @Override
    public final MenuScreen getCommandTarget() {
        return this;
    }
}
