// Stand-in for the engine SDK's relay of received push messages to the engine (Firebase C++ SDK).
// It logs what it gets; the real FirebaseMessagingService does the rest.
package com.google.firebase.messaging.cpp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("ListenerService", "message for the engine: " + message.getData());
    }
}
