/*
 * Formats an EditText's content against a mask after every edit. In the mask, '9' takes a digit,
 * 'A' a letter, '*' either one, '?' any character, and a backslash makes the next character
 * literal; all other characters are inserted as literals. A TextWatcher first deletes each
 * character the code inserted earlier, found by the marker spans on them, then walks the mask over
 * what the user typed. Literals and placeholders are therefore rebuilt on every pass, and
 * getRawText can return the typed characters alone.
 */
package com.sysalio.platon.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sysalio.platon.R;

public class MaskedEditText extends EditText {

    /**
     * An empty mask means the watcher leaves the text untouched.
     */
    private String mask;
    /**
     * Always one character long, since it is only ever set from a single char.
     */
    private String placeholder;

    /**
     * These two empty classes serve only as markers: spans of them tag the literal and placeholder
     * characters the mask inserted, so removeSpans can find and delete them.
     */
    private class LiteralSpan {
    }

    private class PlaceholderSpan {
    }

    public MaskedEditText(Context context) {
        this(context, "");
    }

    public MaskedEditText(Context context, String mask) {
        this(context, mask, ' ');
    }

    public MaskedEditText(Context context, String mask, char placeholder) {
        this(context, null, mask, placeholder);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, "");
    }

    public MaskedEditText(final Context context, AttributeSet attrs, String defaultMask) {
        this(context, attrs, "", ' ');
    }

    public MaskedEditText(final Context context, AttributeSet attrs, String defaultMask, char defaultPlaceholder) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        final int N = a.getIndexCount();

        String attrMask = defaultMask;
        char attrPlaceholder = defaultPlaceholder;
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MaskedEditText_mask:
                    // An explicit default mask wins over the XML attribute; likewise a non-space
                    // default placeholder wins over the attribute, of which only the first
                    // character is used.
                    if (attrMask.length() == 0) {
                        attrMask = a.getString(attr);
                    }
                    break;
                case R.styleable.MaskedEditText_placeHolder:
                    if (a.getString(attr).length() > 0 && attrPlaceholder == ' ') {
                        attrPlaceholder = a.getString(attr).charAt(0);
                    }
                    break;
            }
        }
        a.recycle();

        this.mask = attrMask;
        this.placeholder = String.valueOf(attrPlaceholder);

        this.addTextChangedListener(new MaskWatcher());

        // Setting the current text again fires the watcher, so text present at creation is
        // formatted at once.
        if (attrMask.length() > 0) {
            this.setText(this.getText());
        }
    }

    private class MaskWatcher implements TextWatcher {

        private boolean busy = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The deletes and inserts made by removeSpans and applyMask fire this watcher again,
            // and busy makes those nested calls return at once.
            if (busy) {
                return;
            }
            if (MaskedEditText.this.mask.length() == 0) {
                return;
            }
            if (!busy) {
                busy = true;
                // The inserted characters must go first, or applyMask would treat old literals and
                // placeholders as user input.
                MaskedEditText.this.removeSpans(s);
                MaskedEditText.this.applyMask(s);
                busy = false;
            }
        }
    };

    private boolean isMaskChar(char c) {
        return ((c == '*') || (c == '9') || (c == '?') || (c == 'A'));
    }

    /**
     * '?' matches any character, so under it a character is never deleted.
     */
    private boolean matchesMask(final char maskChar, char c) {
        return (((((maskChar == '9') && (Character.isDigit(c))))
                || ((maskChar == 'A') && (Character.isLetter(c)))
                || ((maskChar == '*') && ((Character.isDigit(c)) || (Character.isLetter(c)))))
                || (maskChar == '?'));
    }


    /**
     * Walks the mask with iMask and the text with iEditable in step. E.g. mask "99-99" on "12a3":
     * 1 and 2 match, '-' is inserted, 'a' fails and is deleted, 3 matches, and the last digit slot
     * gets a placeholder, giving "12-3 " with the default space placeholder.
     */
    private void applyMask(final Editable e) {
        InputFilter[] filters = e.getFilters();
        // The filters are cleared so they cannot block the inserts, and they are put back at the
        // end.
        e.setFilters(new InputFilter[0]);

        Object markerSpan = new Object();
        // The marker span follows the selection through the inserts and deletes, so the cursor can
        // be put back where it logically was.
        e.setSpan(markerSpan, Selection.getSelectionStart(e), Selection.getSelectionEnd(e), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int iEditable = 0;
        boolean maskEscaped = false;
        for (int iMask = 0; iMask < this.mask.length(); iMask++) {
            if (!maskEscaped && this.isMaskChar(this.mask.charAt(iMask))) {
                if (iEditable >= e.length()) {
                    e.insert(iEditable, this.placeholder);
                    e.setSpan(new PlaceholderSpan(), iEditable, iEditable + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ++iEditable;
                } else if (!this.matchesMask(this.mask.charAt(iMask), e.charAt(iEditable))) {
                    // drop the mismatching character and retry the same mask position
                    e.delete(iEditable, iEditable + 1);
                    // The loop's increment cancels this, so the next character is tested against
                    // the same mask position.
                    --iMask;
                } else {
                    ++iEditable;
                }
            } else if (!maskEscaped && (this.mask.charAt(iMask) == '\\')) {
                // The backslash itself produces no output; the next mask character then takes the
                // literal branch even if it is a mask character.
                maskEscaped = true;
            } else {
                e.insert(iEditable, String.valueOf(this.mask.charAt(iMask)));
                e.setSpan(new LiteralSpan(), iEditable, iEditable + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ++iEditable;
                maskEscaped = false;
            }
        }

        // Typed characters beyond the mask's last position are dropped, e.g. "12345" under "99"
        // becomes "12".
        while (e.length() > iEditable) {
            e.delete(e.length() - 1, e.length());
        }

        Selection.setSelection(e, e.getSpanStart(markerSpan), e.getSpanEnd(markerSpan));
        e.removeSpan(markerSpan);
        e.setFilters(filters);
    }

    private void removeSpans(final Editable e) {
        PlaceholderSpan[] phspans = e.getSpans(0, e.length(), PlaceholderSpan.class);
        LiteralSpan[] cspans = e.getSpans(0, e.length(), LiteralSpan.class);
        for (int i = 0; i < phspans.length; ++i) {
            // Span positions are read again for each deletion, because every delete shifts the
            // text after it.
            e.delete(e.getSpanStart(phspans[i]), e.getSpanEnd(phspans[i]));
        }
        for (int i = 0; i < cspans.length; ++i) {
            e.delete(e.getSpanStart(cspans[i]), e.getSpanEnd(cspans[i]));
        }
    }

    public Editable getRawText(boolean forceRemoveMask) {
        if (!forceRemoveMask) {
            return this.getText();
        } else {
            // Works on a copy, so stripping the inserted characters leaves the view's own text
            // intact, e.g. "12-3 " yields "123".
            SpannableStringBuilder ssb = new SpannableStringBuilder(this.getText());
            this.removeSpans(ssb);
            return ssb;
        }
    }

    public String getMask() {
        return this.mask;
    }

    public char getPlaceholder() {
        return this.placeholder.charAt(0);
    }

    public void setMask(String mask) {
        this.mask = mask;
        // Setting the text again runs the watcher, which reformats the current content under the
        // new mask; setPlaceholder relies on the same effect.
        this.setText(this.getText());
    }

    public void setPlaceholder(char placeholder) {
        this.placeholder = String.valueOf(placeholder);
        this.setText(this.getText());
    }
}
