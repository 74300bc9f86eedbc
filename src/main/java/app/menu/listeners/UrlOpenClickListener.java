package app.menu.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Hides the dialog and opens the address in menu.im with a VIEW intent.
 */
public class UrlOpenClickListener
implements View.OnClickListener {
    public final PlatinmodsMenu menu;
    public final AlertDialog dialog;

    public UrlOpenClickListener(PlatinmodsMenu menu, AlertDialog dialog) {
        this.menu = menu;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.dialog.hide();
        Intent tg = new Intent(Intent.ACTION_VIEW, Uri.parse(this.menu.im));
        // FLAG_ACTIVITY_NEW_TASK, needed when the starting context is not an Activity.
        tg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.menu.startActivity(tg);
    }
}
