/*
 * Immutable option set built through the nested Builder. Builder setters chain and return the
 * builder, and build passes it to the package-private constructor, which copies each value through
 * Builder's static accessors. Unset values keep the Builder defaults: disabled, limit -1, offset
 * 0, unlocked, level 1, no source and debug off.
 */
package widget;

import media.ImageSource;

@Deprecated
public final class Options {
	private final boolean enabled;
	private final int limit;
	private final int offset;
	private final boolean locked;
	private final int level;
	private final ImageSource source;
	private final boolean debug;


	/**
	 * Package-private, so outside code must go through Builder.build; the marker argument is not
	 * read, and build passes null.
	 */
	Options(Builder builder, AccessMarker marker) {
		enabled = Builder.enabledOf(builder);
		limit = Builder.limitOf(builder);
		offset = Builder.offsetOf(builder);
		locked = Builder.lockedOf(builder);
		level = Builder.levelOf(builder);
		source = Builder.sourceOf(builder);
		debug = Builder.debugOf(builder);
	}

	public int getLevel() {
		return level;
	}

	@Deprecated
	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	public ImageSource getSource() {
		return source;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public final boolean isDebug() {
		return debug;
	}

	/**
	 * Mutable collector of values; each field starts at the default that an Options gets when its
	 * setter is never called.
	 */
	public static final class Builder {
		private boolean enabled = false;
		private int limit = -1;
		private int offset = 0;
		private boolean locked = false;
		private int level = 1;
		private ImageSource source;
		private boolean debug = false;

		static int levelOf(Builder builder) {
			return builder.level;
		}

		static int limitOf(Builder builder) {
			return builder.limit;
		}

		static int offsetOf(Builder builder) {
			return builder.offset;
		}

		static ImageSource sourceOf(Builder builder) {
			return builder.source;
		}

		static boolean lockedOf(Builder builder) {
			return builder.locked;
		}

		static boolean enabledOf(Builder builder) {
			return builder.enabled;
		}

		static boolean debugOf(Builder builder) {
			return builder.debug;
		}

		/**
		 * Each call copies the current values into a new Options, so later setter calls do not
		 * change options already built; the source reference is shared, not copied.
		 */
		public Options build() {
			return new Options(this, null);
		}

		public Builder setLevel(int value) {
			level = value;
			return this;
		}

		@Deprecated
		public Builder setLimit(int value) {
			limit = value;
			return this;
		}

		public Builder setOffset(int value) {
			offset = value;
			return this;
		}

		public Builder setDebug(boolean value) {
			debug = value;
			return this;
		}

		public Builder setLocked(boolean value) {
			locked = value;
			return this;
		}

		public Builder setEnabled(boolean value) {
			enabled = value;
			return this;
		}

		public Builder setSource(ImageSource value) {
			source = value;
			return this;
		}
	}
}
