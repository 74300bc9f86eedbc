package app.menu.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Keeps menu.nonsex[index] in step with the text field, forcing it below maxValue.
 */
public class ClampingTextWatcher
implements TextWatcher {
    public final PlatinmodsMenu menu;
    public final int index;
    public final int maxValue;

    public ClampingTextWatcher(PlatinmodsMenu menu, int index, int maxValue) {
        this.menu = menu;
        this.index = index;
        this.maxValue = maxValue;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    public void afterTextChanged(Editable editable) {
        try {
            // Set before parsing, so empty text, non-numeric text, or a number too large for int
            // leaves it at 1.
            menu.nonsex[index] = 1;
            int value = Integer.parseInt(menu.myEditText[index].getText().toString());
            // For example, with maxValue 100, "150" or "0" becomes "99". Negative numbers pass
            // through unchanged.
            if (value == 0 || value >= maxValue) {
                // setText re-enters this method. The rewritten value passes this check on that
                // call only while maxValue is at least 2.
                this.menu.myEditText[this.index].setText(String.valueOf(this.maxValue - 1));
                this.menu.nonsex[this.index] = this.maxValue - 1;
            } else if (this.menu.myEditText[this.index].getText().toString() == null) {
                this.menu.myEditText[this.index].setText(String.valueOf(this.maxValue - 1));
                this.menu.nonsex[this.index] = Integer.parseInt(this.menu.myEditText[this.index].getText().toString());
            } else {
                this.menu.nonsex[this.index] = Integer.parseInt(this.menu.myEditText[this.index].getText().toString());
            }
        } catch (NumberFormatException e) {
            // Non-numeric input is ignored
        }
    }
}
