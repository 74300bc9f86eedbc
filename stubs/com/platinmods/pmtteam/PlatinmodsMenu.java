// Stand-in for the floating menu service that hosts app.menu.listeners (outside code that can't be
// had). It builds no menu, overlay or feature list: whoever creates the listeners plays the host's
// side. x records the last value that each feature was sent.
package com.platinmods.pmtteam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PlatinmodsMenu extends Service {
    public WindowManager windowManager;
    public View mFloatingView;
    public int[] nonsex;
    public EditText[] myEditText;
    public boolean[] q;
    public TextView[] changableModifications;
    public String ci;
    public String im;
    public final Map<Integer, Integer> sentValues = new HashMap<>();

    public interface ToggleListener {
        void applyToggle(boolean checked);
    }

    public void x(int feature, int value) {
        Log.d("PlatinmodsMenu", "x(" + feature + ", " + value + ")");
        sentValues.put(feature, value);
    }

    public void Thread() {
        Log.d("PlatinmodsMenu", "Thread()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
