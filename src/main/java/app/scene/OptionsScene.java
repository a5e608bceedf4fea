/*
 * Builds an options menu from config flags and moves setting values between its widgets and the
 * app config. createContent2 calls buildOptionItems, which adds one widget for each enabled
 * feature and tags it with a hash. That hash later chooses the config key. onLoaded, which onShown
 * also runs, copies config values into the widgets. onRecordOpened copies all widget values back.
 * canAttachChild stores a single setting as it changes and handles the reset entry. An extra child
 * scene exists only when the context's AdvertManager is present and enabled.
 */
package app.scene;

import app.arrays.ArrayHelper;
import app.choice.ChoiceSource;
import text.DefaultFont;
import app.choice.IdChoices;
import app.content.ImageResource;
import app.choice.RangeSource;
import app.choice.SettingWidget;
import app.choice.SliderSource;
import app.config.AppConfig;
import app.consent.AdvertManager;
import app.convert.ArrayFactory;
import app.event.GameEvent;
import app.game.GameContext;
import app.input.GameEventData;
import app.math.MathUtil;
import app.scene3.SceneNode;
import app.res.StringTable;
import app.ui2.GameApp;
import app.ui2.GameCore;
import game.LevelManager;
import ui.scene.AnimatedView;
import ui.scene.CaptionNode;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

public class OptionsScene extends MenuScene {

	/**
	 * Two-entry id lists handed to the choice sources together with the StringTable.
	 */
	private static final int[]	vibrationIds = { 1986617966, 1986617977 };
	private static final int[]	handednessIds = { 1684632172, 1684632178 };

	/**
	 * Null unless the advert manager was enabled at construction; buildOptionItems adds its menu
	 * entry only when it is set.
	 */
	private SceneBase extraScene;

	public OptionsScene (HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		setAbbreviatedTitle("SceneOptions");
		AdvertManager advert = getContext().getAdvertManager();
		if (advert != null && advert.isEnabled()) {
			extraScene = createChild(561, 1, new SceneArgs());
		}
	}

	/**
	 * A missing widget is skipped silently; otherwise the widget takes the config's int for the
	 * given field.
	 */
	private void refreshOptionValue (DecoratedView layout, int nodeId, String field) {
		CaptionNode node = (AnimatedView) layout.lookupChild(nodeId);
		if (node == null) {
			return;
		}
		AppConfig config = getSession().getApp().getConfig();
		node.setValue(config.getInt(field));
	}

	@Override
	protected boolean canAttachChild (SceneNode node) {
		if (!super.canAttachChild(node)) {
			// A node of type 508 with sub kind 82 is the extra-scene entry; it opens extraScene as
			// root sprite unless that scene is waiting.
			if (node.getType() == 508 && node.getSubKind() == 82) {
				if (!extraScene.isWaiting()) {
					getScenePanel().setRootSprite(extraScene);
				}
			} else {
				AppConfig store = getSession().getApp().getConfig();
				CaptionNode elem = (AnimatedView) node;
				// Every other node is matched by the hash it was given in buildOptionItems; an
				// unknown hash returns false so the caller can handle it.
				switch (node.getHash()) {
				case 1987013729:
					int i = elem.getValue();
					store.setInt("SOUND_VOLUME", i);
					// With a single audio control, one slider drives both volumes, so the
					// background volume is kept equal to the main one.
					if (getSession().getConfig().getBool("AUDIO_CONTROL_SINGLE") == true) {
						store.setInt("SOUND_VOLUME_BACKGROUND", i);
					}
					break;
				case 1987013730:
					store.setInt("SOUND_VOLUME_BACKGROUND", elem.getValue());
					break;
				case 1969775977:
					store.setFloat("BSTAT_HEIGHT", elem.getFloatValue());
					break;
				case 862217317:
					store.setInt("DEPTH_3D", elem.getValue());
					break;
				case 1919251301:
					// The store is saved before the dialog is opened.
					store.save();
					getScenePanel().openDialog();
					break;
				default:
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onRecordOpened () {
		super.onRecordOpened();
		AppConfig store = getSession().getApp().getConfig();
		// Reads back the DecoratedView that createContent2 set as the pending child, and copies
		// every widget present into the config; absent widgets leave their keys untouched.
		DecoratedView layout = (DecoratedView) createOverlay().getPendingChild();

		CaptionNode node = (AnimatedView) layout.lookupChild(1987013729);
		if (node != null) {
			store.setInt("SOUND_VOLUME", node.getValue());
			if (getSession().getConfig().getBool("AUDIO_CONTROL_SINGLE") == true) {
				store.setInt("SOUND_VOLUME_BACKGROUND", node.getValue());
			}
		}
		node = (AnimatedView) layout.lookupChild(1987013730);
		if (node != null) {
			store.setInt("SOUND_VOLUME_BACKGROUND", node.getValue());
		}
		node = (AnimatedView) layout.lookupChild(1986617977);
		if (node != null) {
			int i = node.getValue();
			// The vibration widget holds an int index, which is stored as a boolean through
			// ArrayFactory.toBoolean.
			store.setBool("VIBRATION_ENABLED", ArrayFactory.toBoolean(i));
		}
		node = (AnimatedView) layout.lookupChild(1734768740);
		if (node != null) {
			int i = node.getValue();
			store.setInt("GFX_DETAIL", i + 0);
		}
		node = (AnimatedView) layout.lookupChild(1752065395);
		if (node != null) {
			store.setInt("BSTAT_HANDEDNESS", node.getValue());
		}
		node = (AnimatedView) layout.lookupChild(1969775977);
		if (node != null) {
			store.setFloat("BSTAT_HEIGHT", node.getFloatValue());
		}
		node = (AnimatedView) layout.lookupChild(1668506990);
		if (node != null) {
			store.setInt("ACCELEROMETER_SENSITIVITY", node.getValue());
		}
		node = (AnimatedView) layout.lookupChild(1935960422);
		if (node != null) {
			store.setInt("GAME_DIFFICULTY", node.getValue());
		}
	}

	/**
	 * Hook for subclasses; the default adds one range option starting at 1, so addRangeOption
	 * gives it the range 1 to 10.
	 */
	protected void addControlElements (DecoratedView layout, AppConfig store) {
		addRangeOption(layout, 1668506990, 1668506990, 1);
	}

	protected void buildOptionItems (DecoratedView layout) {
		GameContext ctx = getContext();
		AppConfig store = getSession().getConfig();
		StringTable res = ctx.getStringTable();
		// The node with hash 1818324583 is added only when there is more than one extra slot, and
		// its controller is sent message 34, 535, 0.
		int numCountries = ctx.getExtraSlots().getCount();
		if (numCountries > 1) {
			// The order of the additions below sets the order of the menu rows.
			SceneNode node = layout.createChildAt(1818324583, this);
			node.setHash(1818324583);
			SceneBase.sendMessage(node.peekController(), 34, 535, 0);
		}
		if (extraScene != null) {
			layout.appendChild(createScene(82));
		}
		if (store.getBool("AUDIO_ENABLED") == true) {
			// A single control becomes one 0 to 9 option under 1987013729; otherwise there are two
			// ranges, and the first is labelled with text 1987013741.
			if (store.getBool("AUDIO_CONTROL_SINGLE") == true) {
				addCheckboxOption(layout, 1987013729);
			} else {
				addRangeOption(layout, 1987013729, 1987013741, 0);
				addRangeOption(layout, 1987013730, 1987013730, 0);
			}
		}
		if (store.getBool("VIBRATION_ENABLED") == true) {
			SceneNode node = layout.createChildAt(1986617977, this);
			node.setHash(1986617977);
			node.peekController().setKindAt(0, 1986617977, 0);
			IdChoices choices = new IdChoices(res, vibrationIds);
			((SettingWidget) node).setSource(choices);
		}
		int value = store.getInt("GFX_DETAIL_NUM_LEVELS");
		// A choice is built only with two or more levels; getLevelIds maps counts above 3 to a
		// single entry, so a count of 4 gives one choice.
		if (value > 1) {
			ImageResource geometry = new ImageResource(res, 1734768740);
			ChoiceSource dialog = new ChoiceSource(res, geometry, getLevelIds(value));
			layout.createAndAdd(dialog, this).setHash(1734768740);
		}
		if (store.getBool("OPTION_SET_USER_HANDEDNESS_ENABLED") == true) {
			addChoiceOption(layout, 1752065395, 1752065395, handednessIds);
		}
		if (store.getBool("OPTION_SET_USER_HEIGHT_ENABLED") == true) {
			float avg = 10;
			// avg is 10, so minValue is 10 and the slider gets the arguments 1, 2, 11, 2; onLoaded
			// clamps stored heights to that same 1 to 2 range.
			int minValue = (int) Math.ceil(avg);
			SliderSource slider = new SliderSource(res.getString(1969775977), 1, 2, minValue + 1, 2);
			layout.createAndAdd(slider, this).setHash(1969775977);
		}
		if (store.getBool("OPTION_SET_CONTROL_ELEMENTS_ENABLED") == true) {
			addControlElements(layout, store);
		}
		// Stereo depth is offered only when the context is not presentable.
		if (store.getBool("STEREO_3D_ENABLED") == true && ctx.isPresentable() == false) {
			addCheckboxOption(layout, 862217317);
		}
		if (store.getBool("OPTION_SET_DIFFICULTY_ENABLED") == true) {
			GameApp app = (GameApp) getSession().getApp();
			// Difficulty can be picked only while no level is current; the list has one entry more
			// than the completed count, so 2 completed gives 3 entries.
			if (app.getManager().getCurrentLevel() == null) {
				int numDifficultiesCompleted = app.getProgressConfig().getInt("NUM_DIFFICULTIES_COMPLETED") + 1;
				int[] difficultyIds = new int[numDifficultiesCompleted];
				// Every slot is filled through ArrayHelper.fill with the id 1684811824 and 0.
				ArrayHelper.fill(1684811824, 0, difficultyIds);
				SceneNode node = layout.createChildAt(1935960422, this);
				node.setHash(1935960422);
				node.peekController().setKindAt(0, 1935960422, 0);
				ChoiceSource choices = new ChoiceSource(res, new ImageResource(res, 1935960422), difficultyIds);
				((SettingWidget) node).setSource(choices);
			}
		}
	}

	@Override
	public void onLoaded () {
		super.onLoaded();
		AppConfig store = getSession().getApp().getConfig();
		// The reverse of onRecordOpened: config values are pushed into whichever widgets exist.
		DecoratedView layout = (DecoratedView) createOverlay().getPendingChild();

		CaptionNode node = (AnimatedView) layout.lookupChild(1987013729);
		if (node != null) {
			node.setValue(store.getInt("SOUND_VOLUME"));
		}
		node = (AnimatedView) layout.lookupChild(1987013730);
		if (node != null) {
			node.setValue(store.getInt("SOUND_VOLUME_BACKGROUND"));
		}
		node = (AnimatedView) layout.lookupChild(1986617977);
		if (node != null) {
			boolean b = store.getBool("VIBRATION_ENABLED");
			// The stored boolean becomes the widget's int index through ArrayFactory.fromBoolean.
			int i = ArrayFactory.fromBoolean(b);
			node.setValue(i);
		}
		node = (AnimatedView) layout.lookupChild(1734768740);
		if (node != null) {
			int value = store.getInt("GFX_DETAIL") - 0;
			// Clamped to the widget's levels; a stored 5 with 3 levels becomes 2.
			node.setValue(MathUtil.clampInt(value, 0, node.getLevelCount() - 1));
		}
		node = (AnimatedView) layout.lookupChild(1752065395);
		if (node != null) {
			node.setValue(store.getInt("BSTAT_HANDEDNESS"));
		}
		node = (AnimatedView) layout.lookupChild(1969775977);
		if (node != null) {
			float arg = store.getFloat("BSTAT_HEIGHT");
			// A stored height of 2.4 is shown as 2, and 0.5 is shown as 1.
			node.setFloatValue(MathUtil.clampFloat(arg, 1, 2));
		}
		node = (AnimatedView) layout.lookupChild(1668506990);
		if (node != null) {
			node.setValue(store.getInt("ACCELEROMETER_SENSITIVITY"));
		}
		node = (AnimatedView) layout.lookupChild(862217317);
		if (node != null) {
			node.setValue(store.getInt("DEPTH_3D"));
		}
		node = (AnimatedView) layout.lookupChild(1935960422);
		if (node != null) {
			node.setValue(store.getInt("GAME_DIFFICULTY"));
		}
	}

	protected void addCheckboxOption (DecoratedView layout, int nodeId) {
		// A checkbox is a plain range option starting at 0, labelled with its own node id.
		addRangeOption(layout, nodeId, nodeId, 0);
	}

	protected void addRangeOption (DecoratedView layout, int nodeId, int textId, int minValue) {
		// The label text id and the hash may differ; the hash is what canAttachChild and
		// lookupChild match on.
		SceneNode node = layout.createChildAt(textId, this);
		node.setHash(nodeId);
		node.peekController().setKindAt(0, nodeId, 0);
		StringTable res = getContext().getStringTable();
		// Ten values from minValue; minValue 0 gives 0 to 9.
		RangeSource choices = new RangeSource(res.getString((textId)), minValue + 0, minValue + 9);
		((SettingWidget) node).setSource(choices);
	}

	protected void addChoiceOption (DecoratedView layout, int nodeId, int nameId, int[] valueIds) {
		GameContext ctx = getContext();
		StringTable extraSlots = ctx.getStringTable();
		// The choice source takes a drawable for the name id, while the row text comes from
		// getStrings.
		ChoiceSource dialog = new ChoiceSource(extraSlots, getGame().createDrawable(nameId), valueIds);
		String name = getStrings().getString(nameId);
		SceneNode notifier = layout.createAndAddText(name, this);
		notifier.setHash(nodeId);
		notifier.peekController().setKindAt(0, nodeId, 0);
		((SettingWidget) notifier).setSource(dialog);
	}

	protected int[] getLevelIds (int count) {
		// Count 3 gives three ids; count 2 gives the first and last of those; any other count
		// gives only the first.
		if (count == 3) {
			int[] levelIds = { 1751738216, 1835361380, 1819244407 };
			return levelIds;
		} else if (count == 2) {
			int[] levelIds = { 1751738216, 1819244407 };
			return levelIds;
		} else {
			int[] levelIds = { 1751738216 };
			return levelIds;
		}
	}

	@Override
	protected AnimatedView createOverlayBox (int nodeId, DefaultFont defaultSlot) {
		AnimatedView controls = super.createOverlayBox(nodeId, defaultSlot);
		// Every overlay box built for this menu gets controller property 3 set to 32.
		controls.peekController().setProperty(3, 32);
		return controls;
	}

	@Override
	protected SceneNode createContent2 () {
		PagerView pager = getActiveChild();
		DecoratedView layout = getGame().createDefaultLayout();
		buildOptionItems(layout);
		AppConfig config = getSession().getConfig();
		if (config.getBool("OPTIONS_RESET_TO_DEFAULTS_ENABLED") == true) {
			// The reset entry is added after all option rows, so it comes last.
			layout.createChildAt(1919251301, this).setHash(1919251301);
		}
		SceneNode overlay = createOverlayLayer(pager);
		overlay.peekController().setState(36);
		// The pending child set here is the DecoratedView that onLoaded, onRecordOpened and
		// handleEvent fetch back through createOverlay().getPendingChild().
		pager.setPendingChild(layout);
		addHeader(layout);
		return pager;
	}

	@Override
	public void handleEvent (GameEvent event) {
		super.handleEvent(event);
		if (event.type == 1) {
			switch (((GameEventData) event).code) {
			// Both codes re-read the two volume keys, so the volume widgets show the config's
			// current values.
			case -2147483643:
			case -2147483642:
				DecoratedView layout = (DecoratedView) createOverlay().getPendingChild();
				refreshOptionValue(layout, 1987013729, "SOUND_VOLUME");
				refreshOptionValue(layout, 1987013730, "SOUND_VOLUME_BACKGROUND");
				break;
			}
		}
	}

	@Override
	protected void onValidate () {
		super.onValidate();
		// The renderer is rebuilt only when the difficulty option is on and no level is current.
		GameCore session = (GameCore) getSession();
		if (session.getConfig().getBool("OPTION_SET_DIFFICULTY_ENABLED") == true) {
			GameApp app = (GameApp) session.getApp();
			LevelManager root = app.getManager();
			if (root.getCurrentLevel() == null) {
				// The stored difficulty no longer matches the active one.
				int difficulty = app.getConfig().getInt("GAME_DIFFICULTY");
				if (root.getDifficultyValue() != difficulty) {
					session.createRenderer();
				}
			}
		}
	}

	@Override
	public void onShown () {
		super.onShown();
		// Each time the menu is shown, the widgets are refreshed from the config.
		onLoaded();
	}
}
