package jp.co.sydatra.richflyer;

import jp.co.sydatra.richflyer.util.RFResult;

/**
 * 端末情報登録完了の通知リスナー
 */
public interface RichFlyerResultListener {
    void onCompleted(RFResult result);
}
