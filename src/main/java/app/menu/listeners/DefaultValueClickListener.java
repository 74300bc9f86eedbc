package app.menu.listeners;

import android.view.View;
import android.widget.Toast;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Sends the stored value for this index to x and toasts it.
 */
public class DefaultValueClickListener
implements View.OnClickListener {
    public final PlatinmodsMenu menu;
    public final int index;
    public final String[] labels;

    public DefaultValueClickListener(PlatinmodsMenu menu, int index, String[] labels) {
        this.menu = menu;
        this.index = index;
        this.labels = labels;
    }

    public void onClick(View view) {
        // A value of 0 is replaced by 1, so x never gets 0 from this click.
        if (this.menu.nonsex[this.index] == 0) {
            this.menu.nonsex[this.index] = 1;
        }
        this.menu.x(this.index, this.menu.nonsex[this.index]);
        Toast.makeText(this.menu, this.labels[1] + ": " + this.menu.nonsex[this.index], Toast.LENGTH_SHORT).show();
    }
}
