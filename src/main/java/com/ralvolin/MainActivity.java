/*
 * Hosts the Unity player and handles incoming intents. It reports every opened URI to Adjust and
 * keeps the last non-null one for the game to read. It forwards notification-open intents to
 * Firebase Messaging and passes RichFlyer push actions to a Unity object. deeplinkStr is written
 * by both onCreate and onNewIntent and read through GetDeeplinkStr, so an intent without data
 * leaves the earlier link in place. setSecure is called from Unity to turn screen-capture
 * protection on or off for the window and the player's surfaces.
 */
package com.ralvolin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.sydatra.richflyer.RichFlyer;
import jp.co.sydatra.richflyer.action.RFAction;
import jp.co.sydatra.richflyer.action.RFActionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
{
    /**
     * Holds the last deep-link URI as a string. It is null until an intent carries data and is
     * never cleared afterwards.
     */
    private String deeplinkStr;

    private static final String EXTRA_FROM = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";

    /**
     * Fallback key, read only when the primary message-id extra is absent.
     */
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent with no extras skips both the forwarding and setIntent, so getIntent() keeps
        // returning the earlier intent.
        final Bundle extras = intent.getExtras();

        if (extras != null)
        {
            String from = extras.getString(EXTRA_FROM);
            String messageId = extras.getString(EXTRA_MESSAGE_ID_KEY);
            if (messageId == null) {
                messageId = extras.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
            }

            // Forward the opened message to Firebase Messaging
            if (from != null && messageId != null) {
                // Forwarding needs both values. The copy gets the RECEIVE action plus all extras
                // and data, so the messaging service handles the tap like a received message.
                Intent forwardIntent = new Intent(this, MessageForwardingService.class);
                forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
                forwardIntent.putExtras(intent);
                forwardIntent.setData(intent.getData());
                MessageForwardingService.enqueueWork(this, forwardIntent);
            }

            // Makes later getIntent() calls, including those in sendRichFlyerActionEvent, see this
            // intent.
            setIntent(intent);
        }

        // Runs even when extras were null; it then inspects the previously stored intent, not the
        // argument.
        sendRichFlyerActionEvent(intent);

        Uri data = intent.getData();
        // Adjust receives the URI even when it is null, but deeplinkStr changes only for a
        // non-null URI.
        Adjust.appWillOpenUrl(data, this.getApplicationContext());
        if (data != null) {
            deeplinkStr = data.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any player left in the inherited field is quit and cleared before the superclass setup
        // runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);

        // DeepLinkのURLがアプリへ飛ぶ時の処理。
        Uri data = getIntent().getData();
        // Same handling as onNewIntent, applied to the launch intent.
        Adjust.appWillOpenUrl(data, this.getApplicationContext());
        if (data != null) {
            deeplinkStr = data.toString();
        }

    }

    /**
     * Window flags and views must be changed on the UI thread, so the work is posted there.
     */
    public void setSecure(final boolean secure) {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (secure) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                        // FLAG_SECURE covers the window, but each SurfaceView child draws its own
                        // surface, so each one also gets setSecure.
                        setContentView(mUnityPlayer);
                        // 子のSurfaceViewにもSecure設定を反映する
                        for (int i = 0; i < mUnityPlayer.getChildCount(); i++) {
                            View view = mUnityPlayer.getChildAt(i);

                            if (view instanceof SurfaceView) {
                                ((SurfaceView) view).setSecure(secure);
                            }
                        }
                        // The player is paused and resumed at once after its surfaces have been
                        // changed.
                        mUnityPlayer.pause();
                        mUnityPlayer.resume();
                    }
                }
        );
    }

    /**
     * Called from Unity; returns null if no intent has carried a URI yet.
     */
    public String GetDeeplinkStr() {
        return  deeplinkStr;
    }

    private void sendRichFlyerActionEvent(Intent intent) {
        // Name of the Unity object that receives RichFlyer events, read from RichFlyer's
        // preferences. An empty default means no receiver, so nothing is parsed or sent.
        final String callbackObject = this.getApplicationContext().getSharedPreferences("jp.co.sydatra.richflyer.preferences", Context.MODE_PRIVATE)
                .getString("RFContentCallbackTargetObject", "");
        if (!callbackObject.isEmpty()) {
            // Checks and parses the activity's stored intent rather than the method's argument.
            if (RichFlyer.richFlyerAction(this.getIntent())) {
                RichFlyer.parseAction(this.getIntent(), new RFActionListener() {
                    @Override
                    public void onRFEventOnClickButton(RFAction action, String eventId) {
                        try {
                            // Builds an object such as {"Title":..., "Type":..., "Value":...,
                            // "Index":eventId} and sends it as a string to onRichFlyerAction.
                            JSONObject json = new JSONObject();
                            json.put("Title", action.actionTitle);
                            json.put("Type", action.actionType);
                            json.put("Value", action.actionValue);
                            json.put("Index", eventId);
                            UnityPlayer.UnitySendMessage(callbackObject, "onRichFlyerAction", json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRFEventOnClickStartApplication(String actionValue, String extendedProperty, String eventId) {
                        // A null extended property is sent as an empty string, so the Unity side
                        // always gets a string.
                        UnityPlayer.UnitySendMessage(callbackObject, "onRichFlyerExtendedProperty", extendedProperty == null ? "" : extendedProperty);
                    }
                });
            }
        }
    }
}
