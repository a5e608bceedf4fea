/*
 * Lets the wrapped TransformationMethod, when there is one, transform the text first, then gives
 * that result to EmojiCompat once it is loaded. Focus changes go only to the wrapped method.
 */
package textfilter;

import android.graphics.Rect;
import android.view.View;
import android.text.method.TransformationMethod;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a TransformationMethod and passes its result through EmojiCompat once it has loaded.
 */
final class EmojiTransformationMethod implements TransformationMethod {

    private final TransformationMethod original;

    EmojiTransformationMethod(TransformationMethod original) {
        this.original = original;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // In the layout editor the text is returned untouched, without the wrapped method or
        // EmojiCompat.
        if (view.isInEditMode()) {
            return source;
        }
        if (original != null) {
            // The wrapped method runs first, so EmojiCompat processes the text as it will be
            // displayed.
            source = original.getTransformation(source, view);
        }
        // A null from the wrapped method, or an EmojiCompat that is not ready, returns the text as
        // it is.
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (original != null) {
            // Without a wrapped method, focus changes are ignored.
            original.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    TransformationMethod getOriginalTransformationMethod() {
        return original;
    }
}
