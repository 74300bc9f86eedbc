package app.menu.listeners;

import android.widget.Toast;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Passes index as both arguments to x, then shows a toast for the new state.
 */
public class CheckedToastListener
implements PlatinmodsMenu.ToggleListener {
    public final PlatinmodsMenu menu;
    public final int index;
    public final String[] labels;

    /**
     * labels needs at least two entries, since labels[1] is the display name.
     */
    public CheckedToastListener(PlatinmodsMenu menu, int index, String[] labels) {
        this.menu = menu;
        this.index = index;
        this.labels = labels;
    }

    public void applyToggle(boolean checked) {
        this.menu.x(this.index, this.index);
        if (checked) {
            Toast.makeText(this.menu, this.labels[1] + " ON", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.menu, this.labels[1] + " OFF", Toast.LENGTH_SHORT).show();
        }
    }
}
