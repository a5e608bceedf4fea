/*
 * Shows a counted item as a formatted label that follows its count, and hides or shows itself
 * according to setting 544. setStatusSource builds the count format once from the item's name and
 * maximum. onStatusChanged reformats the current count on each status step and switches
 * visibility. It reads the setting through getSettings, which gathers records from every open
 * scene. onLayerChanged runs a request for 544 when the label reaches layer 2 while the setting is
 * still unset.
 */
package app.scene;

import app.content.CountText;
import app.content.CountTextImpl;
import app.draw.DrawList;
import app.game.GameApp;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.text2.Strings;
import app.util.SettingsBits;
import gui.element.TextElement;
import store.CountedItem;
import ui.scene.SceneController;
import ui.scene.ViewParams;

public class StatusLabel extends NavigableScene {

	private CountedItem statusSource;
	private String label;

	public StatusLabel(HomeScene manager, int sceneId, int slot, ViewParams params, CountedItem counter) {
		super(manager, sceneId, slot, params);
		this.setStatusSource(counter);
		this.setFlags(2, 128);
	}

	protected void setStatusSource(CountedItem source) {
		this.statusSource = source;
		String pattern = this.getOwner().getStrings().getString(1668641394);
		String text = Strings.formatArgs(pattern, new Object[]{null, source.getName()});
		// The format spans 0 to the item's maximum count.
		CountText countText = new CountTextImpl(text, 0, source.getMaxCount());
		this.setFormat(countText);
		text = countText.format(source.getCount());
		this.setLabel(text);
	}

	protected final String getLabel() {
		return this.label;
	}

	/**
	 * The text the label shows; it goes to the widget's text once it has one.
	 */
	protected final void setLabel(String text) {
		this.label = text;
		TextElement scroller = this.getScroller();
		if (scroller != null) {
			scroller.setText(text);
		}
	}

	/**
	 * The (type, id) records of the scenes open in the game, collected as the frame's draw pass
	 * collects them.
	 */
	protected final DrawList getSettings() {
		DrawList records = new DrawList(32, 64);
		GameApp app = this.getOwner().getContext().getApp();
		// Each call builds a fresh list from every scene, so each status step walks all scenes.
		for (int i = 0; i < app.getSceneCount(); i++) {
			app.getSceneAt(i).getRootSprite().renderTo(records);
		}
		return records;
	}

	@Override
	protected void onLayerChanged(int previousLayer, int layer) {
		super.onLayerChanged(previousLayer, layer);
		if (layer == 2) {
			GameScene host = this.getSceneHost();
			// The request is skipped while the host already has another action pending.
			if (!SettingsBits.isSet(this.getSettings(), 544, -2) && !host.hasPendingAction()) {
				SceneConfig config = new SceneConfig(544);
				SceneRequest request = new SceneRequest(130, config);
				host.runAction(request);
			}
		}

	}

	@Override
	protected void onStatusChanged(int elapsed) {
		super.onStatusChanged(elapsed);
		CountText countText = (CountTextImpl) this.getFormat();
		// The count is read on every status step, so the label follows changes without any
		// listener.
		int count = this.statusSource.getCount();
		String text = countText.format(count);
		if (this.getLabel() != text) {
			this.setLabel(countText.format(count));
		}

		boolean shown;
		// Shown is the inverse of setting 544. setActive is called only when the state has to
		// change.
		if (SettingsBits.isSet(this.getSettings(), 544, -2)) {
			if (!this.isVisibleState()) {
				return;
			}

			shown = false;
		} else {
			if (this.isVisibleState()) {
				return;
			}

			shown = true;
		}

		this.setActive(shown);
	}

}
