/*
 * Fans one analytics event out to four per-service hooks, each empty by default. A subclass fills
 * in the services it uses and then calls the final logEvent methods.
 */
package jp.co.sydatra.richflyer.common;

import android.os.Bundle;
import android.util.Log;

/**
 * 各解析ツールへのイベントログ出力を担当
 */
public class EventLogger {

    // 各解析ツールへのログ出力はオーバーライドすること
    public void logForFirebase(String type, Bundle logParam){}
    public void logForGoogle(String type, Bundle logParam){}
    public void logForFacebook(String type, Bundle logParam){}
    public void logForFlurry(String type, Bundle logParam){}

    /**
     * Shorthand that sends to all four hooks.
     */
    public final void logEvent(String type, Bundle logParam) {
        logEvent(type, logParam, true, true, true, true);
    }

    /**
     * イベントごとに送信先を指定可能
     */
    public final void logEvent(String type, Bundle logParam, boolean firebase, boolean google, boolean facebook, boolean flurry) {

        // Flags are checked independently in a fixed order: Firebase, Google, Facebook, Flurry.
        // The debug log line below is written even when every flag is false.
        if(firebase) {
            logForFirebase(type, logParam);
        }
        if(google) {
            logForGoogle(type, logParam);
        }
        if(facebook) {
            logForFacebook(type, logParam);
        }
        if(flurry) {
            logForFlurry(type, logParam);
        }
        Log.d("LogEvents", "Info\u3078\u30ed\u30b0\u9001\u4fe1");
    }
}
