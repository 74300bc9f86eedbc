package app.menu.listeners;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.platinmods.pmtteam.PlatinmodsMenu;

/**
 * Drags the floating view on move events and opens the dialog when a tap is released.
 */
public class DragTouchListener
implements View.OnTouchListener {
    public final PlatinmodsMenu menu;
    public final WindowManager.LayoutParams params;
    public final AlertDialog dialog;
    public int startX;
    public int startY;
    public float downRawX;
    public float downRawY;

    public DragTouchListener(PlatinmodsMenu menu, WindowManager.LayoutParams params, AlertDialog dialog) {
        this.menu = menu;
        this.params = params;
        this.dialog = dialog;
    }

    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // ACTION_DOWN: record the window position and the raw screen touch point.
        if (action == MotionEvent.ACTION_DOWN) {
            this.startX = this.params.x;
            this.startY = this.params.y;
            this.downRawX = event.getRawX();
            this.downRawY = event.getRawY();
            // Returning true keeps the move and up events of this gesture coming.
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            // ACTION_UP shows the dialog only when the finger stayed within the touch slop, so a
            // drag that moved the view does not open it.
            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getRawX() - this.downRawX) <= slop && Math.abs(event.getRawY() - this.downRawY) <= slop) {
                this.dialog.show();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Raw coordinates are screen-based, so the offset is not skewed by the view moving
            // under the finger.
            int xDiff = Math.round(event.getRawX() - this.downRawX);
            int yDiff = Math.round(event.getRawY() - this.downRawY);
            // For example, a start x of 100 and a 30-pixel drag give x = 130.
            this.params.x = this.startX + xDiff;
            this.params.y = this.startY + yDiff;
            this.menu.windowManager.updateViewLayout(this.menu.mFloatingView, this.params);
            return true;
        }
        return false;
    }
}
