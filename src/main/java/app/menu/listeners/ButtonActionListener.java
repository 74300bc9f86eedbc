package app.menu.listeners;

import android.view.View;
import android.widget.Toast;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * On click, passes index as both arguments to x and toasts labels[1].
 */
public class ButtonActionListener implements View.OnClickListener {
    public final PlatinmodsMenu menu;
    public final int index;
    public final String[] labels;

    public ButtonActionListener(PlatinmodsMenu menu, int index, String[] labels) {
        this.menu = menu;
        this.index = index;
        this.labels = labels;
    }

    @Override
    public void onClick(View v) {
        menu.x(index, index);
        Toast.makeText(menu, labels[1], Toast.LENGTH_SHORT).show();
    }

}
