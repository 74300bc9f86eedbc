package app.menu.listeners;

import android.widget.SeekBar;
import android.widget.Toast;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Updates the label on every change, but calls x only once the user lets go of the slider.
 */
public class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final PlatinmodsMenu menu;
    public final int index;
    public final String[] labels;

    public SliderChangeListener(PlatinmodsMenu menu, int index, String[] labels) {
        this.menu = menu;
        this.index = index;
        this.labels = labels;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes too, since fromUser is ignored.
        menu.changableModifications[index].setText(labels[1] + ": " + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // x receives the final slider position, not each intermediate step.
        menu.x(index, progress);
        Toast.makeText(menu, labels[1] + ": " + progress, Toast.LENGTH_SHORT).show();
    }

}
