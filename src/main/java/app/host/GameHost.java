/*
 * Gives game code the Android activity and the scene information it runs with.
 */
package app.host;

import android.app.Activity;
import app.game.SceneInfo;

/**
 * The Android side of the running game: its activity and the app's store information.
 */
public interface GameHost {

	SceneInfo getSceneInfo();

	Activity getActivity();
}
