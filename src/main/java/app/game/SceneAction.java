/*
 * Base for copyable actions that apply carries out against the GameApp; the copy constructor
 * passes the source on to BaseAction.
 */
package app.game;

import app.action.BaseAction;
import app.util.Copyable;

public abstract class SceneAction extends BaseAction implements Copyable {

	protected SceneAction() {
	}

	public SceneAction(SceneAction action) {
		super(action);
	}

	public abstract void apply(GameApp app);

}
