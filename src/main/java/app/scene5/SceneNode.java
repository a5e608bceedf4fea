/*
 * Groups the cloud service children that a GameFactory creates from a fixed list of source names,
 * and files each one into role lists by the capabilities it reports, so callers can reach, for
 * example, every leaderboard-posting service by index. Lifecycle calls such as start, stop, pause,
 * resume, suspend, destroy and onValue go to every child in creation order. Items post
 * CloudSessionState events through scheduleEvent; the node listens to its own queue, and onValue
 * dispatches that queue after updating the children, forwarding each event to every registered
 * CloudRequestHandler.
 */
package app.scene5;
import app.config.LevelConfig;

import app.action.BaseAction;
import app.game.GameContext;
import app.game.GameFactory;
import app.resource.CloudResourceLoader;
import app.resource.ResourceLoader;
import app.ui2.GameApp;
import app.ui2.GameCore;
import app.util.Destroyable;
import app.util.IntListener;
import app.collection.EntityList;
import event.EventQueue;
import app.event.GameEvent;
import event.GameEventListener;
import game.GameManager;
import game.IntValue;
import game.NamedValueListener;
import game.ScoreModifierListener;
import naming.NameLookup;

public class SceneNode extends BaseAction implements Destroyable, IntListener, GameEventListener {
    /**
     * Supplies the core for getCanvas and the string table for isMultiuserEnabled.
     */
    private final GameContext host;
    /**
     * Every created service; the lists below hold subsets of it, and one service may sit in
     * several of them.
     */
    private EntityList children;
    private EntityList plugins;
    private EntityList overlays;
    private EntityList labels;
    private EntityList painters;
    private EntityList trackers;
    private EntityList decorations;
    private final EntityList handlers;
    private final EventQueue eventQueue;

    /**
     * A null result from the factory is skipped. Each other service joins children and then every
     * role list whose check it passes, e.g. one that is both inviting and a cloud client lands in
     * children, overlays and trackers.
     */
    private void addFromSource(final GameFactory gameFactory, final GameContext gameContext, final String source) {
        final CloudServiceBase game = gameFactory.create(gameContext, source);
        if (game != null) {
            this.children.add(game);
            if (game instanceof Matchable) {
                this.addPlugin((Matchable) game);
            }
            if (game.isInvitingEnabled()) {
                this.overlays.add(game);
            }
            if (game.isAchievementPostingEnabled()) {
                this.labels.add(game);
            }
            if (game.isLeaderboardPostingEnabled()) {
                this.painters.add(game);
            }
            if (game.isCloudClientEnabled()) {
                this.trackers.add(game);
            }
            if (game.isMultiuserEnabled()) {
                this.decorations.add(game);
            }
        }
    }

    /**
     * Every handler sees each event, in registration order.
     */
    private void dispatchEvent(final CloudSessionState resultEvent) {
        for (int i = 0, n = this.handlers.size(); i < n; ++i) {
            final CloudRequestHandler handler = (CloudRequestHandler) this.handlers.get(i);
            handler.handle(resultEvent);
        }
    }

    /**
     * Flag 1 turns on getPluginCount. The optional matchable becomes plugin 0, ahead of any
     * Matchable services, so isLeaderboardPostingEnabled returns it.
     */
    public SceneNode(final GameContext host, final Matchable matchable) {
        this.children = new EntityList(4, 4);
        this.plugins = new EntityList(4, 4);
        this.overlays = new EntityList(4, 4);
        this.labels = new EntityList(2, 4);
        this.painters = new EntityList(2, 4);
        this.trackers = new EntityList(1, 2);
        this.decorations = new EntityList(1, 2);
        this.handlers = new EntityList(2, 2);
        this.host = host;
        this.addFlag(1);
        this.eventQueue = new EventQueue(16);
        this.eventQueue.addListener(this);
        if (matchable != null) {
            this.addPlugin(matchable);
        }
    }

    // mode 0 takes every entry, 1 only connected ones, 2 only disconnected ones
    protected int collectFiltered(final EntityList list, final EntityList list2, final int n) {
        // Returns the number of matches, and a null list2 only counts; any mode besides 0, 1 and 2
        // matches nothing. E.g. three entries with two connected give 2 for mode 1 and 1 for mode
        // 2.
        int n2 = 0;
        for (int i = 0, n3 = list.size(); i < n3; ++i) {
            final Connectable connectable = (Connectable) list.get(i);
            if (n == 0 || (n == 1 && connectable.isConnected()) || (n == 2 && !connectable.isConnected())) {
                ++n2;
                if (list2 != null) {
                    list2.add(connectable);
                }
            }
        }
        return n2;
    }

    @Override
    public final void handleEvent(final GameEvent gameEvent) {
        // The cast depends on the queue holding only CloudSessionState events, which is what
        // scheduleEvent posts.
        this.dispatchEvent((CloudSessionState) gameEvent);
    }

    public void addHandler(final CloudRequestHandler handler) {
        // Adding the same handler again keeps a single entry, so it is not called twice per event.
        if (!this.handlers.contains(handler)) {
            this.handlers.add(handler);
        }
    }

    public void addPlugin(final Matchable matchable) {
        this.plugins.add(matchable);
    }

    /**
     * Services are created in this fixed order, META only when the context enables it, so child
     * and role-list indices follow it. The first tracker is wired into the first resource loader
     * when that loader is a CloudResourceLoader, which needs at least one loader whenever a
     * tracker exists.
     */
    public void loadProviders(final GameFactory gameFactory, final GameContext gameContext) {
        this.addFromSource(gameFactory, gameContext, "GOOGLE");
        this.addFromSource(gameFactory, gameContext, "APPLE");
        this.addFromSource(gameFactory, gameContext, "AMAZON");
        this.addFromSource(gameFactory, gameContext, "FACEBOOK");
        this.addFromSource(gameFactory, gameContext, "TWITTER");
        if (gameContext.isMetaEnabled()) {
            this.addFromSource(gameFactory, gameContext, "META");
        }
        if (this.trackers.size() > 0) {
            final CloudEventHandler cloudService = (CloudEventHandler) this.trackers.get(0);
            final ResourceLoader loader = (ResourceLoader) gameContext.getResourceLoaders().get(0);
            if (loader instanceof CloudResourceLoader) {
                ((CloudResourceLoader) loader).setCloudService(cloudService);
            }
        }
    }

    /**
     * Reached from ItemHolder.release; destroying the holder frees its image.
     */
    void disposeItem(final ItemHolder itemHolder) {
        itemHolder.destroy();
    }

    /**
     * Each child appends its items for the given value and int to the list, in child order.
     */
    public void renderAll(final IntValue intValue, final int n, final EntityList list) {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).collectItems(intValue, n, list);
        }
    }

    public final ScoreModifierListener getPainter(final int n) {
        return (ScoreModifierListener) this.painters.get(n);
    }

    /**
     * Returns null rather than an empty array when there are no painters; otherwise the array
     * holds the list's contents at call time.
     */
    public ScoreModifierListener[] getPainters() {
        final int n = this.painters.size();
        if (n == 0) {
            return null;
        }
        final ScoreModifierListener[] array = new ScoreModifierListener[n];
        this.painters.copyInto(array);
        return array;
    }

    public final CloudEventHandler getTracker(final int n) {
        return (CloudEventHandler) this.trackers.get(n);
    }

    /**
     * Null when the host has no core or the core has no game state, and ProfileItem.getIcon then
     * leaves the icon unset.
     */
    protected final GameManager getCanvas() {
        final GameCore core = (GameCore) this.host.getCore();
        if (core != null) {
            final GameApp gameState = core.getGameState();
            if (gameState != null) {
                return gameState.getManager();
            }
        }
        return null;
    }

    public final NamedValueListener getLabel(final int n) {
        return (NamedValueListener) this.labels.get(n);
    }

    /**
     * Same null-when-empty rule as getPainters.
     */
    public NamedValueListener[] getLabels() {
        final int n = this.labels.size();
        if (n == 0) {
            return null;
        }
        final NamedValueListener[] array = new NamedValueListener[n];
        this.labels.copyInto(array);
        return array;
    }

    public final LevelConfig getDecoration(final int n) {
        return (LevelConfig) this.decorations.get(n);
    }

    public final int getPainterCount() {
        return this.painters.size();
    }

    /**
     * Returns the number of trackers.
     */
    public final int isAchievementPostingEnabled() {
        return this.trackers.size();
    }

    public final int getLabelCount() {
        return this.labels.size();
    }

    public final int getDecorationCount() {
        return this.decorations.size();
    }

    @Override
    public void destroy() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).destroy();
        }
    }

    /**
     * Returns the number of children, the bound of every fan-out loop here.
     */
    public final int isCloudClientEnabled() {
        return this.children.size();
    }

    @Override
    public void onValue(final int n) {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onValue(n);
        }
        this.eventQueue.dispatch();
    }

    public void pause() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onPause();
        }
    }

    /**
     * Zero unless flag 1 is set, which the constructor does; without it countMatching and
     * isLeaderboardPostingEnabled see no plugins.
     */
    public final int getPluginCount() {
        if (this.hasFlag(1)) {
            return this.plugins.size();
        }
        return 0;
    }

    /**
     * Counts plugins that match the layer, appending each to list when list is non-null.
     */
    public final int countMatching(final Layer actionOnRender, final EntityList list) {
        final int pluginCount = this.getPluginCount();
        int n = 0;
        for (int i = 0; i < pluginCount; ++i) {
            final Matchable plugin = this.getPlugin(i);
            if (plugin.matches(actionOnRender)) {
                ++n;
                if (list != null) {
                    list.add(plugin);
                }
            }
        }
        return n;
    }

    public final CloudServiceBase getChild(final int n) {
        return (CloudServiceBase) this.children.get(n);
    }

    /**
     * Searches children by name from index 0; a -1 result becomes null.
     */
    public final CloudServiceBase findChild(final String s) {
        final int index = NameLookup.indexOf(this.children, s, 0);
        if (index == -1) {
            return null;
        }
        return (CloudServiceBase) this.children.get(index);
    }

    public final int collectOverlays(final EntityList list, final int n) {
        return this.collectFiltered(this.overlays, list, n);
    }

    public final Matchable getPlugin(final int n) {
        return (Matchable) this.plugins.get(n);
    }

    /**
     * First plugin, or null when there are none or flag 1 is cleared.
     */
    public final Matchable isLeaderboardPostingEnabled() {
        if (this.getPluginCount() == 0) {
            return null;
        }
        return this.getPlugin(0);
    }

    /**
     * ProfileItem.onValue stores this string as NAME_FIRST.
     */
    public final String isMultiuserEnabled() {
        return this.host.getStrings().getString(2037347701);
    }

    /**
     * Only queues the event; handlers get it when onValue next dispatches the queue.
     */
    protected void scheduleEvent(final CloudServiceBase game, final ProfileItem item, final int n) {
        final CloudSessionState event = new CloudSessionState();
        event.service = game;
        event.item = item;
        event.type = n;
        this.eventQueue.post(event);
    }

    /**
     * This and the following lifecycle methods forward the call to every child in order.
     */
    public void startAll() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onStart();
        }
    }

    public void removeHandler(final CloudRequestHandler attributeData) {
        this.handlers.remove(attributeData);
    }

    public void stopAll() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onStop();
        }
    }

    public void resumeAll() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onResume();
        }
    }

    public void suspendAll() {
        for (int i = 0; i < this.isCloudClientEnabled(); ++i) {
            this.getChild(i).onSuspend();
        }
    }
}
