package app.menu.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Hides the dialog without dismissing it, so it can be shown again later.
 */
public class DismissDialogClickListener
implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(PlatinmodsMenu menu, AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.hide();
    }
}
