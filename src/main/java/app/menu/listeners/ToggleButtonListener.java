package app.menu.listeners;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Flips the on/off state in menu.q for one item, then restyles the button to match.
 */
public class ToggleButtonListener implements View.OnClickListener {
    public final PlatinmodsMenu menu;
    public final int index;
    public final Button button;
    public final StringBuilder builder;
    public final PlatinmodsMenu.ToggleListener listener;

    public ToggleButtonListener(PlatinmodsMenu menu, int index, Button button, StringBuilder builder, PlatinmodsMenu.ToggleListener listener) {
        this.menu = menu;
        this.index = index;
        this.button = button;
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!menu.q[index]) {
            menu.q[index] = true;
            // The text is always rebuilt from builder, which is never modified, so repeated clicks
            // don't compound the swap.
            String updatedText = builder.toString().replace("OFF", "ON");
            button.setText(Html.fromHtml(updatedText));
            // Blue background for ON, red for OFF.
            button.setBackgroundColor(Color.parseColor("#009ecf"));
        } else {
            menu.q[index] = false;
            String updatedText = builder.toString().replace("ON", "OFF");
            button.setText(Html.fromHtml(updatedText));
            button.setBackgroundColor(Color.parseColor("#cf0000"));
        }
        listener.applyToggle(menu.q[index]);
    }

}
