/*
 * Gives EmojiCompat the characters being typed. The result is put in their place, but only once
 * EmojiCompat is configured and loaded and the view is not in the layout editor; otherwise the
 * input is kept as it is.
 */
package textfilter;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * An input filter that passes typed text through EmojiCompat once it has loaded, so that the
 * TextView shows emoji spans for what is typed.
 */
final class EmojiInputFilter implements InputFilter {

    private final TextView textView;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (textView.isInEditMode() || !EmojiCompat.isConfigured()
                || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Null keeps the source unchanged.
            return null;
        }
        CharSequence text = source;
        // The typed range is cut out only when it is not the whole source, and only that range is
        // processed.
        if (start != 0 || end != source.length()) {
            text = source.subSequence(start, end);
        }
        // The processed text replaces source from start to end in the edit.
        return EmojiCompat.get().process(text, 0, text.length());
    }
}
