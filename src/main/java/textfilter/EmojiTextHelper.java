/*
 * Applies emoji processing to a TextView by wrapping its transformation method and appending an
 * input filter. The constructor picks one of two implementations, and every public method forwards
 * to it. The enabled implementation edits the TextView's transformation and filters directly. The
 * disabled one forwards to an enabled one only while EmojiCompat is configured, checks that on
 * every call, and otherwise passes values through unchanged.
 */
package textfilter;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

/**
 * Helper for applying emoji transformation. This class is stateful.
 */
public final class EmojiTextHelper {

    private final EmojiHelperBase helper;

    public EmojiTextHelper(TextView textView, boolean isEnabled) {
        // A null textView throws NullPointerException here with the given message.
        androidx.core.util.Preconditions.checkNotNull(textView, "textView cannot be null");

        if (!isEnabled) {
            this.helper = new DisabledEmojiHelper(textView);
        } else {
            this.helper = new EnabledEmojiHelper(textView);
        }
    }


    public InputFilter[] filterInputs(InputFilter[] filters) {
        return this.helper.filterInputs(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void onEmojiLoaded(boolean isEnabled) {
        this.helper.onEmojiLoaded(isEnabled);
    }

    public void setEnabled(boolean isEnabled) {
        this.helper.setEnabled(isEnabled);
    }

    public TransformationMethod transformMethod(TransformationMethod transformationMethod) {
        return this.helper.transformMethod(transformationMethod);
    }

    static class EmojiHelperBase {
        InputFilter[] filterInputs(InputFilter[] filters) {
            // throw null raises NullPointerException. Both subclasses override all five methods,
            // so these bodies run only for a plain EmojiHelperBase.
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void onEmojiLoaded(boolean isEnabled) {
            throw null;
        }

        void setEnabled(boolean isEnabled) {
            throw null;
        }

        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }

    /**
     * Enabled implementation of EmojiTextHelper
     */
    private static class EnabledEmojiHelper extends EmojiHelperBase {
        private final TextView mTextView;
        private boolean mEnabled;
        private final EmojiInputFilter mEmojiInputFilter;

        EnabledEmojiHelper(TextView textView) {
            mTextView = textView;
            // The helper starts enabled. Each helper creates its own filter instance so that
            // addFilter can recognise it by identity.
            mEnabled = true;
            mEmojiInputFilter = new EmojiInputFilter(textView);
        }

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        void onEmojiLoaded(boolean shouldUpdate) {
            // Only the transformation method is reapplied on load; the input filters are left as
            // they are.
            if (shouldUpdate) {
                applyTransformation();
            }
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] inputFilters) {
            if (mEnabled) {
                return addFilter(inputFilters);
            }
            return removeFilters(inputFilters);
        }

        @Override
        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            if (mEnabled) {
                return wrapTransformation(transformationMethod);
            }
            return unwrapTransformation(transformationMethod);
        }

        @Override
        void setEnabled(boolean enabled) {
            mEnabled = enabled;
            // Pushes the new state to the TextView, transformation method first and then input
            // filters.
            applyTransformation();
            applyFilters();
        }

        /**
         * Changes the flag without touching the TextView. The disabled helper uses this while
         * EmojiCompat is not configured, so the flag still holds on later calls.
         */
        void setEnabledFlag(boolean enabled) {
            mEnabled = enabled;
        }

        void applyTransformation() {
            final TransformationMethod transformMethod = transformMethod(mTextView.getTransformationMethod());
            mTextView.setTransformationMethod(transformMethod);
        }

        private void applyFilters() {
            final InputFilter[] inputFilters = mTextView.getFilters();
            mTextView.setFilters(filterInputs(inputFilters));
        }

        private TransformationMethod wrapTransformation(TransformationMethod method) {
            // An existing emoji wrapper is returned as it is, so calling this twice does not wrap
            // twice.
            if (method instanceof EmojiTransformationMethod) {
                return method;
            }

            // Password transformations are never wrapped.
            if (method instanceof PasswordTransformationMethod) {
                return method;
            }

            // Any other method, including null, gets wrapped.
            return new EmojiTransformationMethod(method);
        }

        private TransformationMethod unwrapTransformation(TransformationMethod method) {
            if (method instanceof EmojiTransformationMethod) {
                // Returns the method that was wrapped, undoing wrapTransformation.
                return ((EmojiTransformationMethod) method).getOriginalTransformationMethod();
            } else {
                return method;
            }
        }

        private InputFilter[] addFilter(InputFilter[] inputFilters) {
            // check if EmojiInputFilter is already added
            final int length = inputFilters.length;
            // The check compares by identity against this helper's own filter, so an
            // EmojiInputFilter from another helper does not count. Example: [a, b] becomes a new
            // array [a, b, emoji].
            for (int i = 0; i < length; i++) {
                if (inputFilters[i] == mEmojiInputFilter) {
                    return inputFilters;
                }
            }
            final InputFilter[] newValues = new InputFilter[inputFilters.length + 1];
            System.arraycopy(inputFilters, 0, newValues, 0, length);
            newValues[length] = mEmojiInputFilter;

            return newValues;
        }

        private InputFilter[] removeFilters(InputFilter[] inputFilters) {
            int emojiInputFiltersCount = 0;
            // Removes every EmojiInputFilter by type, including ones added by other helpers.
            // Example: [a, e1, b, e2] gives positions 1 and 3, and the result is [a, b].
            final SparseArray<InputFilter> emojiFilters = collectEmojiFilters(inputFilters);
            if (emojiFilters.size() == 0) {
                // there is nothing to remove
                return inputFilters;
            }
            final int inputCount = inputFilters.length;
            final InputFilter[] newValues =
                    new InputFilter[inputFilters.length - emojiFilters.size()];
            for (int i = 0; i < inputCount; i++) {
                if (emojiFilters.indexOfKey(i) >= 0) {
                    continue;
                }
                newValues[emojiInputFiltersCount++] = inputFilters[i];
            }
            return newValues;
        }

        private SparseArray<InputFilter> collectEmojiFilters(InputFilter[] inputFilter) {
            // The keys are positions in the input array, which removeFilters checks with
            // indexOfKey.
            final SparseArray<InputFilter> function = new SparseArray<>(1);
            final int length = inputFilter.length;
            for (int i = 0; i < length; i++) {
                InputFilter inputFilter1 = inputFilter[i];
                if (inputFilter1 instanceof EmojiInputFilter) {
                    function.put(i, inputFilter1);
                }
            }

            return function;
        }
    }

    /**
     * Disabled implementation of EmojiTextHelper
     */
    private static class DisabledEmojiHelper extends EmojiHelperBase {
        private final EnabledEmojiHelper enabledHelper;

        DisabledEmojiHelper(TextView textView) {
            enabledHelper = new EnabledEmojiHelper(textView);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            // Without a configured EmojiCompat, the filters pass through unchanged.
            if (isEmojiDisabled()) {
                return filters;
            }
            return enabledHelper.filterInputs(filters);
        }

        @Override
        public boolean isEnabled() {
            // Reports the delegate's flag even when EmojiCompat is not configured.
            return enabledHelper.isEnabled();
        }

        @Override
        void onEmojiLoaded(boolean isEnabled) {
            if (isEmojiDisabled()) {
                return;
            }
            enabledHelper.onEmojiLoaded(isEnabled);
        }

        @Override
        void setEnabled(boolean isEnabled) {
            if (isEmojiDisabled()) {
                // Remembers the flag without changing the TextView, so it takes effect once
                // EmojiCompat is configured.
                enabledHelper.setEnabledFlag(isEnabled);
                return;
            }
            enabledHelper.setEnabled(isEnabled);
        }

        @Override
        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            if (isEmojiDisabled()) {
                return transformationMethod;
            }
            return enabledHelper.transformMethod(transformationMethod);
        }

        private boolean isEmojiDisabled() {
            // This is evaluated on every call, so configuring EmojiCompat later makes this helper
            // start delegating.
            return !androidx.emoji2.text.EmojiCompat.isConfigured();
        }
    }
}
