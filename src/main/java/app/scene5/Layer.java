/*
 * A BaseAction whose only setup is adding the given flag at construction.
 */
package app.scene5;

import app.action.BaseAction;

public class Layer extends BaseAction {
    public Layer(int n) {
        this.addFlag(n);
    }
}
