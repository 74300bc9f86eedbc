/*
 * Overrides the four per-service logging hooks of EventLogger with empty bodies, so calls to them
 * on this sender have no effect and their category and params are ignored.
 */
package jp.co.sydatra.richflyer.util;

import android.os.Bundle;

import jp.co.sydatra.richflyer.common.EventLogger;

/**
 * イベントログクラス.
 */
public class RFEventLogSender extends EventLogger {

    @Override
    public void logForFlurry(String category, Bundle params) {

    }

    @Override
    public void logForFirebase(String category, Bundle params) {

    }

    @Override
    public void logForFacebook(String category, Bundle params) {

    }

    @Override
    public void logForGoogle(String category, Bundle params) {

    }
}
