package jp.co.sydatra.richflyer;

/**
 * 端末情報登録完了の通知リスナー（成功可否のみ）
 */
public interface RichFlyerListener {
    void onCompleted(boolean isSuccess);
}
