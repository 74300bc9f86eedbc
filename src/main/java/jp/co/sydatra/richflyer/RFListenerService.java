/*
 * Checks each incoming Firebase message and builds a custom notification when its data carries the
 * expected app id. It then always passes the message to the parent service so that service's own
 * handling still runs.
 */
package jp.co.sydatra.richflyer;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

public class RFListenerService extends ListenerService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        int iconId = getApplicationContext().getResources().getIdentifier("ic_notification", "mipmap", this.getPackageName());
        RFSendPushInformation sendPush = new RFSendPushInformation(this, iconId);
        if (sendPush.isRichFlyerNotification(message.getData())) {
            sendPush.setPushData(message.getData());
        }
        super.onMessageReceived(message);
    }
}
