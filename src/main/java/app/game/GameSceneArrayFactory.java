/*
 * Supplies arrays typed GameScene[] of the requested size to code that asks this ArrayFactory for
 * storage.
 */
package app.game;

import app.collection.ArrayFactory;

public class GameSceneArrayFactory implements ArrayFactory {
	@Override
	public Object[] newArray(int size) {
		return new GameScene[size];
	}
}
