package jp.co.sydatra.richflyer;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

public class RFListenerService extends ListenerService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        int ic_id = getApplicationContext().getResources().getIdentifier("ic_notification", "mipmap", this.getPackageName());
        RFSendPushInformation sendPush = new RFSendPushInformation(this, ic_id);
        // Only payloads whose rfid matches the app id are rendered here. Every message still
        // reaches the base listener afterwards.
        if (sendPush.isRichFlyerNotification(message.getData())) {
            sendPush.setPushData(message.getData());
        }
        super.onMessageReceived(message);
    }
}
