/*
 * An abstract scene that shows one of several pages at a time, with previous and next buttons when
 * there are two or more pages. createContent2 builds the container and the buttons and then fills
 * the pages array through the subclass's createPage. onShown shows page 0. canAttachChild moves
 * between pages on button presses and can wrap around at either end. showPage swaps the page into
 * the container, either as a PagerView pending child or as child 0, and updates button and overlay
 * visibility.
 */
package app.scene;

import app.util.ArrayUtil;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.scene3.DirtyFlags;
import app.scene3.SceneNode;
import app.util.DestroyUtil;
import app.vecmath.Vector3;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public abstract class PagedScene extends OverlayScene {

	/**
	 * Both buttons stay null when there is only one page.
	 */
	private SceneNode		prevButton;
	private SceneNode		nextButton;
	/**
	 * Filled by createPages and set to null by destroy.
	 */
	private SceneNode[]		pages;
	/**
	 * When true, moving past either end goes to the other end, and showPage leaves button
	 * visibility alone.
	 */
	private boolean			wraps;
	/**
	 * When true, the primary overlay is visible only on the last page.
	 */
	private boolean			hasExtraButton;
	private int				currentPage;

	public PagedScene (HomeScene parent, int kind, int subKind, SceneArgs layout) {
		super(parent, kind, subKind, layout);
		this.wraps = false;
		this.hasExtraButton = false;
		this.currentPage = 0;
	}

	@Override
	public void onPrepare () {
		super.onPrepare();
		// Releases every page, so the pages must already have been created.
		for (int i = 0; i < pages.length; i++) {
			DirtyFlags.release(pages[i]);
		}
	}

	@Override
	protected boolean canAttachChild (SceneNode source) {
		if (super.canAttachChild(source)) {
			return true;
		}
		int pageIndex;
		if (source == prevButton) {
			// Pressing previous on page 0 without wrapping changes nothing but still counts as
			// handled.
			if (currentPage <= 0) {
				if (wraps) {
					pageIndex = getPageCount() - 1;
					showPage(pageIndex);
				}
			} else {
				pageIndex = currentPage - 1;
				showPage(pageIndex);
			}
		} else if (source == nextButton) {
			if (currentPage < getPageCount() - 1) {
				pageIndex = currentPage + 1;
				showPage(pageIndex);
			} else if (wraps) {
				pageIndex = 0;
				showPage(pageIndex);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void applyBounds (BoundingBox content) {
		super.applyBounds(content);

		if (prevButton != null || nextButton != null) {
			Transform next2 = prevButton.prepareMatrix();
			Transform prev2 = nextButton.prepareMatrix();
			Transform src2 = next2.getChild(1);
			Vector3 v = Vector3.obtain();

			// Left edge, vertically centred.
			computeTransformTo(prevButton.getParent3(), src2);
			v.set(content.getMinX(), content.getCenterY(), 0);
			src2.getTranslation(v, 1);
			// The button sits at the content's left edge, shifted by half its shape's minimum x;
			// with content min 0 and shape min -20, x is 10.
			next2.setTranslation(v.x - prevButton.getShape().getMinX() * 0.5f, v.y, v.z);

			// Right edge, vertically centred.
			computeTransformTo(prevButton.getParent3(), src2);
			v.set(content.getMaxX(), content.getCenterY(), 0);
			src2.getTranslation(v, 1);
			prev2.setTranslation(v.x - nextButton.getShape().getMaxX() * 0.5f, v.y, v.z);
			next2.setFlag(1);
			// Returns the pooled vector obtained above.
			Vector3.releaseOne();
		}
	}

	/**
	 * Hook that gets the outgoing page just before it is replaced.
	 */
	protected void onPageHidden (SceneNode page) {
	}

	protected void createPages () {
		int numPages = getPageCount();
		// Index i holds createPage(i), so page indexes run from 0 to getPageCount() - 1.
		pages = new SceneNode[numPages];
		for (int i = 0; i < numPages; i++) {
			pages[i] = createPage(i);
		}
	}

	protected abstract SceneNode createPage (int pageId);

	protected abstract int getPageCount ();

	protected final SceneNode getCurrentPageItem () {
		SceneNode container = createContent();

		// A PagerView keeps the page as its pending child; any other container keeps it as child
		// 0, or holds none.
		if (container instanceof PagerView) {
			PagerView pager = (PagerView) container;
			return pager.getPendingChild();
		}
		return (container == null || container.getChildCount() == 0) ? null : container.getChildAt(0);
	}

	protected void showPage (int pageIndex) {
		SceneNode oldPage = getCurrentPageItem();

		// The page is swapped only when none is shown or the index changes, but visibility below
		// is always recomputed.
		if (oldPage == null || currentPage != pageIndex) {
			if (oldPage != null) {
				onPageHidden(oldPage);
			}
			SceneNode newPage = pages[pageIndex];
			currentPage = pageIndex;
			setContent(newPage);
		}
		// With a single page, page 0 is both first and last.
		boolean isLast = pageIndex == getPageCount() - 1;
		boolean isFirst = false;
		if (!wraps) {
			isFirst = pageIndex == 0;
			if (prevButton != null) {
				prevButton.setVisible(isFirst == false);
			}
			if (nextButton != null) {
				nextButton.setVisible(isLast == false);
			}
		}
		if (hasExtraButton) {
			SceneNode overlay = getPrimaryOverlay();
			if (overlay != null) {
				overlay.setVisible(isLast);
			}
		}
	}

	protected final void setContent (SceneNode child) {
		SceneNode container = createContent();
		if (container instanceof PagerView) {
			PagerView pager = (PagerView) container;
			pager.setPendingChild(child);
		} else {
			container.insertChild(0, child);
		}
		// The overlay is refreshed after every content change.
		refreshOverlay();
	}

	@Override
	public void destroy () {
		// The current page is taken before super.destroy; if flag 4 is then set, it is removed
		// from pages before the rest are released.
		SceneNode oldPage = pages[currentPage];
		super.destroy();
		if (oldPage != null && oldPage.hasFlag(4) == true) {
			ArrayUtil.removeElement(pages, oldPage, null, 0, pages.length);
		}
		DestroyUtil.releaseAll(pages, true);
		pages = null;
	}

	@Override
	protected SceneNode createContent2 () {
		SceneController sc = getGame();
		SceneNode layout = sc.createNodeOfKind(3);
		// One page or fewer uses a kind 1 container without buttons; otherwise a kind 3 container
		// holds the buttons at positions 1 and 2.
		if (getPageCount() <= 1) {
			layout = sc.createNodeOfKind(1);
		} else {
			layout = sc.createNodeOfKind(3);
			prevButton = createSceneWith(25, sc.createDrawable(1684632172), null);
			nextButton = createSceneWith(26, sc.createDrawable(1684632178), null);
			layout.insertChild(1, prevButton);
			layout.insertChild(2, nextButton);
		}
		createPages();
		return layout;
	}

	@Override
	protected void onShown () {
		super.onShown();
		// Each time the scene is shown, it resets to the first page.
		showPage(0);
	}
}
