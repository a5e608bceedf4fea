/*
 * Holds a main view and an optional extra view, which ActivityViewHost reads from layer data.
 */
package app.view;

import android.view.View;

import app.util.Destroyable;

public class ViewPair implements Destroyable {
    private View view;
    private View extraView;

    public ViewPair(View view) {
        this.view = view;
    }

    public final View getView() {
        return view;
    }

    public final View getExtraView() {
        return extraView;
    }

    @Override
    public void destroy() {
        view = null;
    }
}
