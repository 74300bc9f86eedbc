package app.menu.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Forwards every callback unchanged to the wrapped watcher.
 */
public class DelegatingTextWatcher
implements TextWatcher {
    public final TextWatcher watcher;

    /**
     * The menu argument is not stored.
     */
    public DelegatingTextWatcher(PlatinmodsMenu menu, TextWatcher watcher) {
        this.watcher = watcher;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.watcher.beforeTextChanged(s, start, count, after);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.watcher.onTextChanged(s, start, before, count);
    }

    public void afterTextChanged(Editable s) {
        this.watcher.afterTextChanged(s);
    }
}
