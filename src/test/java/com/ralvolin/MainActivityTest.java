package com.ralvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.MessageForwardingService;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.sydatra.richflyer.action.RFActionParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> sentToEngine() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void onCreateKeepsTheDeepLinkAndReportsItToAdjust() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obeyme://event/42")));
        assertEquals("obeyme://event/42", activity.GetDeeplinkStr());
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(item -> item.msg.contains("appWillOpenUrl")));

        assertNull(launch(new Intent(Intent.ACTION_MAIN)).GetDeeplinkStr());
    }

    @Test
    public void onNewIntentForwardsAnOpenedPushAndReplacesTheDeepLink() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("obeyme://old")));
        Intent push = new Intent(Intent.ACTION_VIEW, Uri.parse("obeyme://new"));
        push.putExtra("google.message_id", "m-1");
        push.putExtra("body", "hello");
        activity.onNewIntent(push);

        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("m-1", forwarded.getStringExtra("google.message_id"));
        assertEquals("hello", forwarded.getStringExtra("body"));
        assertEquals("obeyme://new", activity.GetDeeplinkStr());

        activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("obeyme://new", activity.GetDeeplinkStr());
    }

    private static Intent buttonAction(String type) {
        Intent intent = new Intent();
        intent.putExtra("action_Id", RFActionParser.RFACTION_IDENTIFIER);
        intent.putExtra("RFACTION_TYPE", type);
        intent.putExtra("action_title", "Gift");
        intent.putExtra("action_type", "url");
        intent.putExtra("action_value", "https://example.org/gift");
        intent.putExtra("notify_action", "NotifyAction2");
        intent.putExtra("extended_property", "event=7");
        return intent;
    }

    @Test
    public void onNewIntentRelaysPushButtonActionsToTheEngineObject() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.onNewIntent(buttonAction("OnClickButton"));
        assertTrue("no object name stored, nothing sent", sentToEngine().isEmpty());

        RuntimeEnvironment.getApplication()
                .getSharedPreferences("jp.co.sydatra.richflyer.preferences", Context.MODE_PRIVATE)
                .edit().putString("RFContentCallbackTargetObject", "PushReceiver").commit();
        activity.onNewIntent(buttonAction("OnClickButton"));
        activity.onNewIntent(buttonAction("StartApplication"));

        List<String> sent = sentToEngine();
        assertEquals(2, sent.size());
        String prefix = "UnitySendMessage PushReceiver onRichFlyerAction ";
        assertTrue(sent.get(0), sent.get(0).startsWith(prefix));
        JSONObject json = new JSONObject(sent.get(0).substring(prefix.length()));
        assertEquals("Gift", json.getString("Title"));
        assertEquals("url", json.getString("Type"));
        assertEquals("https://example.org/gift", json.getString("Value"));
        assertEquals("NotifyAction2", json.getString("Index"));
        assertEquals("UnitySendMessage PushReceiver onRichFlyerExtendedProperty event=7", sent.get(1));
    }

    @Test
    public void setSecureSetsAndClearsFlagSecure() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.setSecure(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        activity.setSecure(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
