package app.scene;
import app.game.SceneManager;

import app.content.CountText;
import app.content.CountTextImpl;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.text2.Strings;
import app.util.SettingsBits;
import store.CountedItem;
import ui.scene.SceneController;
import ui.scene.ViewParams;

public class StatusLabel extends NavigableScene {

	private CountedItem statusSource;

	public StatusLabel(SceneManager manager, int sceneId, int slot, ViewParams params, CountedItem counter) {
		super(manager, sceneId, slot, params);
		this.setStatusSource(counter);
		this.setFlags(2, 128);
	}

	/**
	 * The label shows the source's name and a count bounded from 0 to its maximum.
	 */
	protected void setStatusSource(CountedItem source) {
		this.statusSource = source;
		String pattern = ((SceneController) this.getHost()).getStringTable().getString(1668641394);
		String text = Strings.formatArgs(pattern, new Object[]{null, source.getName()});
		CountText countText = new CountTextImpl(text, 0, source.getMaxCount());
		this.setTextSource(countText);
		text = countText.format(source.getCount());
		this.setLabel(text);
	}

	@Override
	protected void onLayerChanged(int previousLayer, int layer) {
		super.onLayerChanged(previousLayer, layer);
		if (layer == 2) {
			GameScene host = this.getSceneHost();
			// On entering layer 2, scene 544 is requested unless setting 544 is already set or the
			// host has an action pending.
			if (!SettingsBits.isSet(this.getSettings(), 544, -2) && !host.hasPendingAction()) {
				SceneConfig config = new SceneConfig(544);
				SceneRequest request = new SceneRequest(130, config);
				host.runAction(request);
			}
		}

	}

	@Override
	protected void update(int elapsed) {
		super.update(elapsed);
		CountText countText = (CountTextImpl) this.getTextSource();
		int count = this.statusSource.getCount();
		String text = countText.format(count);
		if (this.getLabel() != text) {
			this.setLabel(countText.format(count));
		}

		boolean shown;
		// Shown is the inverse of setting 544. setShown is called only when the state has to
		// change.
		if (SettingsBits.isSet(this.getSettings(), 544, -2)) {
			if (!this.isShown()) {
				return;
			}

			shown = false;
		} else {
			if (this.isShown()) {
				return;
			}

			shown = true;
		}

		this.setShown(shown);
	}

}
