package app.menu.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.platinmods.pmtteam.PlatinmodsMenu;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuListenersTest {
    private static final String[] LABELS = {"0", "Speed"};
    private PlatinmodsMenu menu;

    @Before
    public void createMenu() {
        menu = Robolectric.setupService(PlatinmodsMenu.class);
        menu.q = new boolean[3];
        menu.nonsex = new int[3];
        menu.myEditText = new EditText[]{new EditText(menu), new EditText(menu), new EditText(menu)};
        menu.changableModifications = new TextView[]{new TextView(menu), new TextView(menu), new TextView(menu)};
        menu.ci = "https://example.org/contact";
        menu.im = "https://example.org/site";
    }

    private AlertDialog dialog() {
        AlertDialog dialog = new AlertDialog.Builder(menu).setMessage("menu").create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return dialog;
    }

    @Test
    public void toggleFlipsTheStateLabelAndColour() {
        Button button = new Button(menu);
        ToggleButtonListener toggle = new ToggleButtonListener(menu, 2, button, new StringBuilder("Speed OFF"),
                new CheckedToastListener(menu, 2, LABELS));
        toggle.onClick(button);
        assertTrue(menu.q[2]);
        assertEquals("Speed ON", button.getText().toString());
        assertEquals(0xff009ecf, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Integer.valueOf(2), menu.sentValues.get(2));
        assertEquals("Speed ON", ShadowToast.getTextOfLatestToast());

        toggle.onClick(button);
        assertFalse(menu.q[2]);
        assertEquals("Speed OFF", button.getText().toString());
        assertEquals(0xffcf0000, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals("Speed OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonSendsItsFeatureAndToastsItsName() {
        new ButtonActionListener(menu, 1, LABELS).onClick(null);
        assertEquals(Integer.valueOf(1), menu.sentValues.get(1));
        assertEquals("Speed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sliderLabelFollowsAndReleaseSendsTheProgress() {
        SeekBar slider = new SeekBar(menu);
        slider.setMax(10);
        slider.setOnSeekBarChangeListener(new SliderChangeListener(menu, 0, LABELS));
        slider.setProgress(7);
        assertEquals("Speed: 7", menu.changableModifications[0].getText().toString());
        assertTrue(menu.sentValues.isEmpty());
        new SliderChangeListener(menu, 0, LABELS).onStopTrackingTouch(slider);
        assertEquals(Integer.valueOf(7), menu.sentValues.get(0));
        assertEquals("Speed: 7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedNumbersAreClampedBelowTheMaximumAndSentOnClick() {
        EditText field = menu.myEditText[1];
        field.addTextChangedListener(new DelegatingTextWatcher(menu, new ClampingTextWatcher(menu, 1, 100)));
        field.setText("42");
        assertEquals(42, menu.nonsex[1]);
        field.setText("150");
        assertEquals("99", field.getText().toString());
        assertEquals(99, menu.nonsex[1]);
        field.setText("0");
        assertEquals(99, menu.nonsex[1]);
        field.setText("abc");
        assertEquals(1, menu.nonsex[1]);

        new DefaultValueClickListener(menu, 1, LABELS).onClick(null);
        assertEquals(Integer.valueOf(1), menu.sentValues.get(1));
        assertEquals("Speed: 1", ShadowToast.getTextOfLatestToast());
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void dragMovesTheWindowAndOnlyATapShowsTheDialog() {
        menu.windowManager = (WindowManager) menu.getSystemService(Context.WINDOW_SERVICE);
        menu.mFloatingView = new View(menu);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        params.x = 100;
        params.y = 50;
        menu.windowManager.addView(menu.mFloatingView, params);
        AlertDialog dialog = dialog();
        DragTouchListener drag = new DragTouchListener(menu, params, dialog);

        assertTrue(drag.onTouch(menu.mFloatingView, touch(MotionEvent.ACTION_DOWN, 10, 10)));
        assertTrue(drag.onTouch(menu.mFloatingView, touch(MotionEvent.ACTION_MOVE, 40, -10)));
        assertEquals(130, params.x);
        assertEquals(30, params.y);
        assertEquals(130, ((WindowManager.LayoutParams) menu.mFloatingView.getLayoutParams()).x);
        assertFalse(dialog.isShowing());
        assertTrue(drag.onTouch(menu.mFloatingView, touch(MotionEvent.ACTION_UP, 40, -10)));
        assertFalse(dialog.isShowing());
        drag.onTouch(menu.mFloatingView, touch(MotionEvent.ACTION_DOWN, 40, -10));
        assertTrue(drag.onTouch(menu.mFloatingView, touch(MotionEvent.ACTION_UP, 42, -9)));
        assertTrue(dialog.isShowing());
    }


    @Test
    public void linksHideTheDialogAndOpenTheMenusAddresses() {
        AlertDialog dialog = dialog();
        dialog.show();
        new ContactLinkClickListener(menu, dialog).onClick(null);
        assertFalse(dialog.isShowing());
        Intent contact = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(menu.ci, contact.getDataString());
        assertTrue((contact.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        dialog.show();
        new UrlOpenClickListener(menu, dialog).onClick(null);
        assertFalse(dialog.isShowing());
        assertEquals(menu.im, shadowOf(menu).getNextStartedActivity().getDataString());

        dialog.show();
        new DismissDialogClickListener(menu, dialog).onClick(null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void repeatingRunnableCallsThreadEverySecond() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RepeatingRunnable(menu, handler));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, ShadowLog.getLogsForTag("PlatinmodsMenu").stream()
                .filter(item -> item.msg.equals("Thread()")).collect(Collectors.toList()).size());
    }
}
