// Stand-in for the engine SDK's relay of opened push messages to the engine (Firebase C++ SDK).
// enqueueWork starts the service with the intent, and the service logs what it gets.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {
    private static final String TAG = "MessageForwarding";

    public static void enqueueWork(Context context, Intent intent) {
        Log.i(TAG, "enqueueWork " + intent + " " + intent.getExtras());
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "message for the engine: " + intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
