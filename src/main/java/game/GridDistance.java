/*
 * Linear indexing of a grid with index = z*width*height + y*width + x, plus conversion between
 * indices and cell numbers offset by stride. distance does not measure length: it orders two
 * indices by row, then by column. It returns 0 when they are equal, 1 when the first comes before
 * the second, 2 when it comes after, and -1 when only one of them is -1.
 */
package game;

public class GridDistance extends DistanceFunction {
	private final int height, width, depth, stride;

	public GridDistance() {
		// The defaults are 1000 for each dimension and a stride of 1.
		this(1000, 1000, 1000, 1);
	}

	public GridDistance(int width, int height, int depth, int stride) {
		this.width	= width;
		this.height	= height;
		this.depth	= depth;
		this.stride	= stride;
	}

	@Override
	public int distance(int fromIdx, int toIdx) {

		if (fromIdx == toIdx) {
			return 0;
		}
		if (fromIdx == -1 || toIdx == -1) {
			return -1;
		}
		int yas = yOf(fromIdx);
		int ybs = yOf(toIdx);
		if (yas < ybs) {
			return 1;
		}
		if (yas > ybs) {
			return 2;
		}
		int xas = xOf(fromIdx);
		int xbs = xOf(toIdx);
		if (xas < xbs) {
			return 1;
		}
		if (xas > xbs) {
			return 2;
		}
		return 0;
	}

	public final int firstIndex() {
		return this.indexOf(0, 0, 0);
	}

	public int indexOf(int z, int y, int x) {
		return height * width * z + width * y + x;
	}

	public int zOf(int index) {
		return index / (this.width) / (this.height);
	}

	public int xOf(int index) {
		return index % width;
	}

	public int yOf(int index) {
		return index / (this.width) % (this.height);
	}

	public int cellToIndex(int cell) {
		// Cells below stride give -1. Otherwise cell minus stride is split by depth into a row and
		// a column. With stride 1 and depth 1000, cell 2002 gives row 2, column 1, index 2001, and
		// indexToCell(2001) gives 2002 again while width equals depth.
		return cell < stride ? -1 : this.indexOf(0, (cell - stride) / depth, (cell - stride) % depth);
	}

	public int indexToCell(int index) {
		return yOf(index) * depth + xOf(index) + stride;
	}
}
