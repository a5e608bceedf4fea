/*
 * Stores the pairs in one flat int array, with the type at an even index and its subtype right
 * after it, and length counting the ints in use. Every add, append and alias method funnels into
 * add or addAll, which call ensureRoom first. Readers index by pair, so pair i sits at values[2i]
 * and values[2i+1]. parse and join convert to and from a separated text form.
 */
package app.draw;

import data.Entity;

/**
 * A growable list of (type, subtype) int pairs, such as the object types a scene or level needs.
 * Index i names the i-th pair; a subtype of -2 stands for any subtype.
 */
public class DrawList {

	/** Shared empty lists for callers that need a list but have nothing to add. */
	public static final DrawList DEFAULT = new DrawList(0, 8);
	public static final DrawList EMPTY = new DrawList(0, 8);

	/**
	 * Only the first length ints are meaningful; the rest is spare room.
	 */
	private int[] values;
	/** Number of ints in use, twice the number of pairs. */
	private int length;
	/** Pairs added on each growth. */
	private final int growth;

	public DrawList(int capacity, int growth) {
		// Capacity counts pairs, so the array holds twice that many ints; a negative capacity
		// gives an empty array rather than throwing.
		this.values = new int[Math.max(capacity, 0) * 2];
		// A growth under 1 is raised to 1, so ensureRoom always enlarges the array.
		this.growth = Math.max(growth, 1);
	}

	public DrawList(int capacity) {
		// Growth equals capacity; with capacity 0 the two-argument constructor raises it to 1.
		this(capacity, capacity);
	}

	/**
	 * The array is a flat list of type and subtype pairs; it is copied.
	 */
	public DrawList(int[] pairs) {
		this(pairs.length / 2, 8);
		// The & ~1 drops a trailing odd int: for five ints, capacity is 2 pairs and four ints are
		// copied.
		System.arraycopy(pairs, 0, values, 0, pairs.length & ~1);
		length = pairs.length & ~1;
	}

	public DrawList(DrawList other) {
		this(other.size(), 8);
		addAll(other);
	}

	/**
	 * Pairs each type with the subtype, for example ({612}, -2) gives {612, -2}.
	 */
	public static int[] combine(int[] types, int subtype) {
		int[] pairs = new int[types.length * 2];
		for (int i = 0; i < types.length; i++) {
			pairs[i * 2] = types[i];
			pairs[i * 2 + 1] = subtype;
		}
		return pairs;
	}

	private void ensureRoom(int pairs) {
		int needed = length + pairs * 2;
		if (needed > values.length) {
			// Grows by at least growth pairs, or by more when one call needs more: with an empty
			// array and growth 8, one add gives 16 ints.
			int[] grown = new int[Math.max(needed, values.length + growth * 2)];
			System.arraycopy(values, 0, grown, 0, length);
			values = grown;
		}
	}

	public void add(int type, int subtype) {
		ensureRoom(1);
		values[length++] = type;
		values[length++] = subtype;
	}

	/**
	 * Adds the type with any subtype (-2).
	 */
	public void add(int type) {
		add(type, -2);
	}

	public void put(int type, int subtype) {
		add(type, subtype);
	}

	public void push(int type, int subtype) {
		add(type, subtype);
	}

	public void addNode(int type, int subtype) {
		add(type, subtype);
	}

	/**
	 * Appends every pair of other; null adds nothing.
	 */
	public void addAll(DrawList other) {
		if (other != null) {
			ensureRoom(other.size());
			// Copies only the used ints of other; ensureRoom was given other.size() pairs, which
			// is room for other.length ints.
			System.arraycopy(other.values, 0, values, length, other.length);
			length += other.length;
		}
	}

	public void append(DrawList other) {
		addAll(other);
	}

	public void appendAll(DrawList other) {
		addAll(other);
	}

	public void addLayer(DrawList other) {
		addAll(other);
	}

	/**
	 * Appends the pairs of each non-null list of records, in order.
	 */
	public void copyInto(DrawList[] records) {
		for (int i = 0; i < records.length; i++) {
			addAll(records[i]);
		}
	}

	/**
	 * Replaces the contents with those of other.
	 */
	public void setAll(DrawList other) {
		clear();
		addAll(other);
	}

	public void clear() {
		// Keeps the array; the old ints stay in it until later adds overwrite them.
		length = 0;
	}

	public int size() {
		return length / 2;
	}

	public int count() {
		return size();
	}

	public int getType(int index) {
		return values[index * 2];
	}

	public int getId(int index) {
		return values[index * 2 + 1];
	}

	public int getX(int index) {
		return getType(index);
	}

	public int getY(int index) {
		return getId(index);
	}

	public int getKeyA(int index) {
		return getType(index);
	}

	public int getKeyB(int index) {
		return getId(index);
	}

	/**
	 * Index of the first pair equal to (type, subtype), or -1. With matchAny a stored subtype of
	 * -2 also matches.
	 */
	public int indexOf(int type, int subtype, boolean matchAny) {
		for (int i = 0; i < length; i += 2) {
			// Only a stored -2 acts as a wildcard: with matchAny, stored (5,-2) matches a query
			// for (5,3), but stored (5,3) does not match a query for (5,-2).
			if (values[i] == type && (values[i + 1] == subtype || (matchAny && values[i + 1] == -2))) {
				// i steps over ints, so halving it gives the pair index.
				return i / 2;
			}
		}
		return -1;
	}

	public boolean contains(int type, int subtype) {
		return indexOf(type, subtype, false) != -1;
	}

	public Object copy() {
		return new DrawList(this);
	}

	public void trimToSize() {
		if (values.length != length) {
			// Afterwards the array is exactly full, so the next add grows it by the growth step.
			int[] trimmed = new int[length];
			System.arraycopy(values, 0, trimmed, 0, length);
			values = trimmed;
		}
	}

	/**
	 * Reads a flat list of ints separated by separator, as written by join, and adds them as pairs.
	 * An odd trailing value is ignored. The entity is the context the list belongs to.
	 */
	public void parse(String text, char separator, Entity context) {
		int start = 0;
		int pending = 0;
		boolean hasPending = false;
		int end = text.length();
		// Using <= end lets the text after the last separator be read; a trailing separator yields
		// an empty token that is skipped.
		while (start <= end) {
			int stop = text.indexOf(separator, start);
			if (stop == -1) {
				stop = end;
			}
			String token = text.substring(start, stop).trim();
			// Empty tokens from doubled separators are skipped, so "1,,2" gives one pair; a
			// non-number throws NumberFormatException.
			if (token.length() > 0) {
				int value = Integer.parseInt(token);
				if (hasPending) {
					add(pending, value);
				} else {
					pending = value;
				}
				// Alternates between holding a type and completing a pair: "20000,3,20001" adds
				// (20000,3) and drops 20001.
				hasPending = !hasPending;
			}
			start = stop + 1;
		}
	}

	/**
	 * Writes all ints of the list separated by separator, for example "20000,3,20001,0".
	 */
	public String join(char separator, Entity context) {
		StringBuffer buffer = new StringBuffer();
		// Walks ints, not pairs, so the output holds every type and subtype in order, which parse
		// reads back.
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				buffer.append(separator);
			}
			buffer.append(values[i]);
		}
		return buffer.toString();
	}
}
