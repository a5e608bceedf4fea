/*
 * Common base for a cloud profile service. It owns a list of ProfileItem entries found by id, an
 * AppConfig of text, button and feature settings, and an int state: 0 disconnected, 1 from
 * setIdle, 2 connected, 3 from setBusy. setConnected switches between 0 and 2, clears the active
 * id on disconnect and posts event 0 or 1 to the scene node. Values, named-value changes and score
 * modifiers are acted on only while connected, through hooks that subclasses implement. Button and
 * home-URI ids come from the config, where -1 or 0x23232323 means unset.
 */
package app.scene5;

import app.action.BaseAction;
import app.attributes.AttributeArray;
import app.attributes.StringUtil;
import app.collection.EntityList;
import app.config.AppConfig;
import app.config.LevelConfig;
import app.game.GameContext;
import naming.NameLookup;
import app.meta.Named;
import app.resource.ResourceBank;
import app.resource.ResourceRef;
import app.util.Destroyable;
import app.util.IntListener;
import game.IntValue;
import game.NamedValue;
import game.NamedValueListener;
import game.ScoreModifier;
import game.ScoreModifierListener;
import ui.scene.AnimatedView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;
import ui.scene.ViewParams;

public abstract class CloudServiceBase extends BaseAction implements Destroyable, 
														IntListener, Named, CloudPollable, 
														NamedValueListener, ScoreModifierListener, 
														CloudEventHandler, LevelConfig
{
	private String title;
	private String activeId;
	private String hint;
	private CloudListener listener;
	private int state = 0;
	/**
	 * Holds ProfileItem entries; getItem, findItem and destroyServices cast each element back to
	 * ProfileItem.
	 */
	private EntityList items = new EntityList(0, 32);
	private final GameContext context;
	private AppConfig config;
	
	public CloudServiceBase(GameContext context, String title)
	{
		this.context = context;
		setTitle(title);
		this.config = new AppConfig(16);
		// Runs inside the constructor, so an override executes before the subclass's own field
		// initializers and can rely only on its argument.
		setDefaults(config);
	}
	
	private final void destroyServices()
	{
		// Walks backwards and destroys each item, then empties the list.
		for (int i = items.size() - 1; i >= 0; i--)
		{
			final ProfileItem item = (ProfileItem)items.getAt(i);
			
			item.destroy();
		}
		
		items.clear();
	}
	
	public final ProfileItem getItem(final int index)
	{
		return (ProfileItem)items.get(index);
	}
	
	public final ProfileItem getActiveItem()
	{
		if (activeId == null)
			return null;
		
		// Looks the id up on every call, so null also comes back when no item with that id is
		// listed.
		return findItem(activeId);
	}
	
	protected final String getActiveId()
	{
		return activeId;
	}
	
	protected void setDefaults(AppConfig config)
	{
		// 0x23232323 is the unset marker that readHomeUri checks; -1 marks a button scene id as
		// unset.
		config.putInt("TEXTID_TITLE", 0x23232323); 
		config.putInt("TEXTID_URI_HOME", 0x23232323);
		config.putInt("BUTTON_SUBTYPE_SIGNIN", -1);
		config.putInt("BUTTON_SUBTYPE_SETTINGS", -1);
		config.putInt("BUTTON_SUBTYPE_HOME", -1);
		config.putBoolean("INVITING_ENABLED", false);
		config.putBoolean("LEADERBOARD_POSTING_ENABLED", false);
		config.putBoolean("ACHIEVEMENT_POSTING_ENABLED", false);
		config.putBoolean("CLOUD_CLIENT_ENABLED", false);
	}
	
	protected void addItem(ProfileItem item)
	{
		items.add(item);
	}
	
	public final boolean isIdle()
	{
		return (state == 0);
	}
	
	protected final void fireEvent(final int type)
	{
		final SceneNode scene = getSceneNode();
		
		// With no scene node the event is dropped without notice.
		if (scene != null)
			scene.scheduleEvent(this, null, type);
	}
	
	protected void dispatchValue(final int data)
	{
		final int count = serviceCount();

		if (isConnected())
		{
			for (int i = 0; i < count; i++)
			{
				final ProfileItem item = getItem(i);
				
				item.onValue(data);
			}
		}
		else if (state == 0 && count > 0)
			destroyServices();
	}
	
	public AnimatedView createButton(SceneBase scene, int sceneId)
	{
		AnimatedView result = null;
		final AppConfig config = getConfig();
				
		// Each later check runs only when the earlier creator returned null; for example, a
		// sceneId of -1 matches every unset entry, each creator returns null for -1, and the
		// result is null.
		if (sceneId == config.getInt("BUTTON_SUBTYPE_SETTINGS"))
			result = createSettingsButton(scene);
		
		if (result == null)
		{
			if (sceneId == config.getInt("BUTTON_SUBTYPE_SIGNIN"))
				result = createSignInButton(scene);
			
			if (result == null)
			{
				if (sceneId == config.getInt("BUTTON_SUBTYPE_HOME"))
					result = createHomeButton(scene);
			}	
		}
		
		return result;
	}
	
	// State 2 is connected, 0 is disconnected
	protected void setConnected(final boolean value)
	{
		if (value)
			state = 2;
		else
		{
			state = 0;
			
			// Clearing the active id makes getActiveItem return null until setActiveId is called
			// again.
			if (getActiveId() != null)
				setActiveId(null);
		}
		
		// Event 0 means connect and 1 means disconnect; it is posted even when the state did not
		// change.
		fireEvent(value ? 0 : 1);
	}
	
	public AnimatedView createDefaultButton(SceneBase scene, boolean settingsEnabled)
	{
		AnimatedView result = null;
		
		// Tries settings (only when allowed), then sign-in, then home, each only when the step
		// before returned null.
		if (settingsEnabled)
			result = createSettingsButton(scene);
		
		if (result == null)
		{
			result = createSignInButton(scene);
			
			if (result == null)
				result = createHomeButton(scene);
		}
		
		return result;
	}
	
	@Override
	public final String getName()
	{
		return title;
	}
	
	public AnimatedView createHomeButton(SceneBase scene)
	{
		AnimatedView result = null;
		final AppConfig config = getConfig();
 		// Despite its name this is the home button's scene id; the button is created only when a
 		// home URI resolves.
 		final int textId = config.getInt("BUTTON_SUBTYPE_HOME");
 				
		if (textId != -1)
		{
 			if (getHomeUri() != null)
 				result = scene.spawnScene(textId, ViewParams.of(this));
		}
		
		return result;
	}
	
	public void onStart()
	{
	}
	
	public void onStop()
	{
	}
	
	public AnimatedView createSettingsButton(SceneBase scene)
	{
		AnimatedView result = null;
		final AppConfig config = getConfig();
		final int sceneId = config.getInt("BUTTON_SUBTYPE_SETTINGS");
		
		if (sceneId != -1)
		{
			result = scene.createScene(sceneId);
			
			// With more than one level, the button shows level 1 while connected and level 0
			// otherwise.
			if (result.getLevelCount() > 1)
				result.setAnimationIndex(isConnected() ? 1 : 0);
			
			SceneBase.sendMessageWith(result.peekController(), 2, 0x020F , 0, SceneArgs.of(this));
		}
		
		return result;
	}
	
	public AnimatedView createSignInButton(final SceneBase scene)
	{
		AnimatedView result = null;
		final AppConfig config = getConfig();
 		final int sceneId = config.getInt("BUTTON_SUBTYPE_SIGNIN");
 		
		if (sceneId != -1)
			result = scene.spawnScene(sceneId, ViewParams.of(this));
		
		return result;
	}
	
	protected ProfileItem createItem(String key)
	{
		return new ProfileItem(this, key);
	}
	
	public void onResume()
	{		
	}
	
	public void onPause()
	{
	}
	
	public void onSuspend()
	{
	}
	
	@Override
	public final boolean isConnected()
	{
		return state == 2;
	}
	
	@Override
	public boolean onData(String param1, byte[] param2, ResourceRef param3)
	{
		return false;
	}
	
	public int getDefaultButtonId()
	{
		final AppConfig config = getConfig();
		int buttonId = config.getInt("BUTTON_SUBTYPE_SETTINGS");
		
		// Same priority as createDefaultButton with settings allowed, but home counts only when a
		// home URI exists; the result is -1 when nothing applies.
		if (buttonId == -1)
		{
			buttonId = config.getInt("BUTTON_SUBTYPE_SIGNIN");
			
			if (buttonId == -1)
			{
				if (getHomeUri() != null)
					buttonId = config.getInt("BUTTON_SUBTYPE_HOME");
			}	
		}
		
		return buttonId;
	}
	
	@Override
	public void destroy()
	{	
	}
	
	@Override
	public final void onValueChanged(NamedValue value, int step)
	{
		if (isConnected())
		{
			final ProfileItem item = getActiveItem();
			final String key = value.getKey();
			// 0x80000000 is Integer.MIN_VALUE, so the update goes through when the stored value
			// equals it or is below step; for example, stored 3 with step 5 updates, and stored 5
			// with step 5 does not.
			final int oldValue = item.indexOfProperty(key);
			
			// The icon is cleared on every change while connected, even when the step does not
			// rise.
			item.setIcon(null);
			
			if (oldValue == 0x80000000 || step > oldValue)
			{
				// A null from mapKey still records the step on the item but skips applyValue.
				final String name = mapKey(key);
				
				item.updateProperty(key, step, 0);

				if (name != null)
					applyValue(value, name, step);
			}
		}
	}
	
	public final boolean isCloudClientEnabled()
	{
		return getConfig().getBoolean("CLOUD_CLIENT_ENABLED");
	}

	public void tick()
	{
		// The boolean returned by onTick is dropped.
		onTick();
	}
	
	@Override
	public final void onValue(int value)
	{
		dispatchValue(value);
	}

	@Override
	public void poll()
	{
	}

	public void reset()
	{
	}

	@Override
	public void onReset()
	{
	}

	@Override
	public void setListener(CloudListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final AppConfig getConfig()
	{
		return config;
	}
	
	public final String getHomeUri()
	{
		// Raw text from TEXTID_URI_HOME passes through resolveUri. The resolved form wins only if
		// the context accepts it; otherwise mobile platforms send the raw text through
		// mapMobileUri, and the rest keep the raw text. A null from resolveUri also keeps the raw
		// text.
		String result = readHomeUri();
		
		if (result != null)
		{
			final String resolvedUri = resolveUri(result);
			
			if (resolvedUri != null)
			{
				final GameContext testContext = context;
				
				if (testContext.isValidUri(resolvedUri))
					result = resolvedUri;
				else if (testContext.getPlatformConfig().getBoolean("PLATFORM_IS_MOBILE"))
					result = mapMobileUri(result);
			}
		}
		
		return result;
	}
	
	protected abstract String resolveUri(String uri);
	
	@Override
	public boolean hasKey(String key)
	{
		return false;
	}

	protected final String readHomeUri()
	{	
		String result = null;
		final AppConfig config = getConfig();
		final int textId = config.getInt("TEXTID_URI_HOME");
		
		// An unset text id means there is no home URI; otherwise the formatted text counts only if
		// StringUtil.isUsable accepts it.
		if (textId != 0x23232323)
		{
			final String uri = getFormattedText(textId);
		
			if (StringUtil.isUsable(uri))
				result = uri;
		}
	
		return result;
	}
	
	@Override
	public void sync()
	{
		onSync();
	}
	
	protected abstract String mapMobileUri(String uri);
	
	public final boolean isMultiuserEnabled()
	{
		return getConfig().getBoolean("MULTIUSER_ENABLED");
	}
	
	protected final String getHint()
	{
		return hint;
	}

	protected String mapKey(String key)
	{
		return key;
	}
	
	public final boolean isLeaderboardPostingEnabled()
	{
		return getConfig().getBoolean("LEADERBOARD_POSTING_ENABLED");
	}

	@Override
	public final int modify(ScoreModifier param1, int value, int score)
	{
		if (isConnected())
		{
			// resolveName returns its input by default; a null from it leaves the score untouched.
			final String resolvedName = resolveName(param1.getName());
			
			if (resolvedName != null)
			{
				final int temp = applyModifier(param1, resolvedName, value, score);
				
				// Zero from applyModifier means no change, so this path can never set the score to
				// zero.
				if (temp != 0)
					score = temp;
			}
		}
		
		return score;
	}
	
	public final int serviceCount()
	{
		return items.size();
	}
	
	protected final ResourceBank getResourceBank()
	{
		return context.getResourceBank();
	}
	
	public final boolean isInvitingEnabled()
	{
		return getConfig().getBoolean("INVITING_ENABLED");
	}
	
	public final SceneNode getSceneNode()
	{
		return context.getSceneNode();
	}

	public final void process()
	{
		onProcess();
	}
	
	protected final String getText(int textId)
	{
		return context.getTextResources().getString(textId);
	}
	
	protected String getFormattedText(int param)
	{
		return context.getTextResources().getFormatted(param, 1);
	}
	
	public final boolean isAchievementPostingEnabled()
	{
		return getConfig().getBoolean("ACHIEVEMENT_POSTING_ENABLED");
	}
	
	protected final GameContext getContext()
	{
		return context;
	}
	
	public void clearHomeAttribute()
	{
		final GameContext testContext = context;
		final String value = getHomeUri();
		final AttributeArray attributes = testContext.getStorage().getAttributes();
		
		// Removes the entry keyed by the current home URI, and only when it is present.
		if (attributes.contains(value))
			attributes.remove(value);
	}

	protected abstract boolean onTick();

	protected void setActiveId(final String id)
	{
		activeId = id;
		
		// Creates a local item only for an id not already listed, so repeated calls with the same
		// id add nothing.
		if (id != null && findItem(id) == null)
		{
			final ProfileItem item = createItem(id);
			final SceneNode scene = getSceneNode();
			// scene.isMultiuserEnabled returns a String here, which becomes the item's NAME when
			// it is non-null.
			final String name = scene.isMultiuserEnabled();
			
			item.getProperties().putBoolean("LOCAL", true);
			
			if (name != null)
				item.getProperties().putString("NAME", name);

			addItem(item);
		}
	}

	protected ProfileItem findItem(final String id)
	{
		// A null id returns null without a lookup; otherwise NameLookup matches items by name.
		if (id != null)
			return (ProfileItem)NameLookup.lookup(items, id, 0);
		
		return null;
	}

	public void setIdle()
	{
		state = 1;
	}

	/**
	 * Opens the service's home page, when it has one.
	 */
	public void goHome()
	{
		final String uri = getHomeUri();

		if (uri != null)
			context.openUrl(uri);
	}

	public void collectItems(IntValue param1, int param2, EntityList result)
	{
		// Does nothing while hint is null; otherwise ItemFilters copies matching items into
		// result.
		if (hint != null)
			ItemFilters.collectMatching(items, param1, param2, result);
	}

	protected String resolveName(String name)
	{
		return name;
	}

	public void setBusy()
	{
		state = 3;
	}

	protected abstract int applyModifier(ScoreModifier param1, String param2, int param3, int param4);
	
	public void setAchievementPostingEnabled(boolean value)
	{
		getConfig().putBoolean("ACHIEVEMENT_POSTING_ENABLED", value);
	}
	
	public void setLeaderboardPostingEnabled(boolean value)
	{
		getConfig().putBoolean("LEADERBOARD_POSTING_ENABLED", value);
	}
	
	protected abstract boolean onProcess();

	public void setTitle(final String title)
	{
		this.title = title;
	}

	protected boolean onSync()
	{
		return false;
	}
	
	protected abstract boolean applyValue(NamedValue param1, String param2, int param3);
}
