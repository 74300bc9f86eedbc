package app.menu.listeners;

import android.os.Handler;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Calls menu.Thread() once a second until the handler's callbacks are removed.
 */
public class RepeatingRunnable
implements Runnable {
    public final PlatinmodsMenu menu;
    public final Handler handler;

    public RepeatingRunnable(PlatinmodsMenu menu, Handler handler) {
        this.menu = menu;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.menu.Thread();
        // Reposts itself, so an exception in Thread() stops the loop.
        this.handler.postDelayed(this, 1000L);
    }
}
