/*
 * Puts rendering views into an Android Activity and keeps the screen-on flag in step. Each time a
 * surface owner is set, the owner's layer slots 0 and 1 are read as ViewPair entries. The content
 * view is then replaced on the UI thread, or, when a FrameLayout container is used, the views are
 * swapped in at container indexes 0 and 1. Other views can be added to the container, with
 * duplicates skipped through a list.
 */
package app.view;

import app.collection.EntityList;
import app.graphics.DisplayBase;
import app.graphics.Layer;
import app.graphics.SurfaceOwner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class ActivityViewHost extends DisplayBase {
    private Activity activity;
    private View primaryView;
    private View secondaryView;
    private View currentView;
    private ViewGroup container;
    private final Display display;
    private EntityList viewList = new EntityList(4, 8);

    public ActivityViewHost(Activity activity, boolean keepAwake, boolean useContainer) {
        this.activity = activity;
        this.display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Display density in dots per inch along each axis becomes the host size.
        setSize(metrics.xdpi, metrics.ydpi);

        // The container built here on the UI thread is not kept.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createContainer();
            }
        });

        // Only with useContainer does container exist. Without it, views replace the activity's
        // content view directly, and addToContainer and removeFromContainer cannot be used.
        if (useContainer) {
            container = createContainer();
        }
    }

    private ViewGroup createContainer() {
        return new FrameLayout(activity.getApplicationContext());
    }

    /**
     * A slot with no ViewPair gives null and leaves out unchanged; otherwise out[0] gets the
     * pair's extra view.
     */
    private View resolveView(Layer layer, int index, View[] out) {
        ViewPair pair = (ViewPair) layer.getData(index);
        if (pair == null) return null;
        View view = pair.getView();
        if (out != null) out[0] = pair.getExtraView();
        return view;
    }

    /**
     * A null owner clears both views. Without a container, the new primary becomes the content
     * view only when it differs from both the previous primary and the current content view. In
     * that path, the stored primary and currentView are not updated.
     */
    private void applyState(SurfaceOwner owner) {
        Activity ref = activity;
        View oldPrimary = primaryView;
        View oldSecondary = secondaryView;

        View[] extraOut = new View[1];
        View newPrimary;
        View newSecondary;
        if (owner == null) {
            newPrimary = null;
            newSecondary = null;
        } else {
            Layer layer = owner.getSurface();
            newPrimary = resolveView(layer, 0, null);
            newSecondary = resolveView(layer, 1, extraOut);
        }

        if (container == null) {
            if (newPrimary != oldPrimary && currentView != newPrimary) {
                ref.setContentView(newPrimary);
            }
        } else {
            primaryView = swapView(oldPrimary, newPrimary, null, 0);
            secondaryView = swapView(oldSecondary, newSecondary, extraOut[0], 1);
            if (currentView != container) {
                showContentView(ref, container);
            }
        }

        if (newPrimary != null) {
            newPrimary.requestFocus();
            newPrimary.setVisibility(View.VISIBLE);
        }
        if (newSecondary != null) {
            newSecondary.setVisibility(View.VISIBLE);
        }
    }

    private void showContentView(Activity ref, View view) {
        ref.setContentView(view);
        currentView = view;
    }

    /**
     * Does nothing when the views are the same. Any exception from removing or adding is
     * swallowed, and newView is still returned as the stored view.
     */
    private View swapView(View oldView, View newView, View extra, int index) {
        if (oldView != newView) {
            try {
                if (oldView != null) {
                    container.removeView(oldView);
                }
                if (newView != null) {
                    container.addView(newView, index);
                    if (newView instanceof ViewGroup && extra != null) {
                        ((ViewGroup) newView).addView(extra);
                    }
                }
            } catch (Exception e) {
            }
        }
        return newView;
    }

    @Override
    public float getScale() {
        // The display rotation code is turned into radians through RotationUtils.toRadians.
        return RotationUtils.toRadians(display.getRotation());
    }

    @Override
    public void setParent(final SurfaceOwner surface) {
        super.setParent(surface);
        // The view swap touches Activity views, so it is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyState(surface);
            }
        });
    }

    @Override
    public void setEnabled(boolean enable) {
        Activity act = activity;
        if (enable) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /**
     * Views already in the list are skipped. A new view is inserted at the list size plus one, so
     * the first goes to index 1 and the second to 2.
     */
    public void addToContainer(View view) {
        int idx = viewList.indexOf(view);
        if (idx == -1) {
            int pos = viewList.size() + 1;
            viewList.add(view);
            container.addView(view, pos);
        }
    }

    public final boolean containsView(View view) {
        return viewList.contains(view);
    }

    public void removeFromContainer(View view) {
        viewList.remove(view);
        container.removeView(view);
    }
}
