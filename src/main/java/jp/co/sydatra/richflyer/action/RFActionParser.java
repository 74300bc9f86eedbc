/*
 * Turns an Android Intent's string extras into RichFlyer action callbacks. richFlyerAction checks
 * whether the Intent carries the fixed identifier under the ActionId extra. parseAction reads the
 * RFACTION_TYPE extra, maps it through RFActionType, and for each known type pulls the matching
 * RFItemKey extras and calls one method on the supplied RFActionListener. The two enums hold the
 * exact extra keys and type strings, so whoever builds the Intent must use these same strings.
 */
package jp.co.sydatra.richflyer.action;

import android.content.Intent;

/**
 * IntentからRichFlyerのアクションを解析します
 */
public class RFActionParser {

    /**
     * Compared by exact string equality against the ActionId extra in richFlyerAction. An Intent
     * counts as a RichFlyer action only when it carries this value.
     */
    public static final String RFACTION_IDENTIFIER = "E83E02B4-B590-4DC9-BA85-717F027F00E2";

    /* IntentパラメータKEY */
    /* アクションタイプ */
    public static final String RFACTION_TYPE = "RFACTION_TYPE";

    /* 通知アクションタイプ */
    public static final String NOTIFY_ACTION = "NotifyAction";

    /**
     * カスタムアクション用Extraキー
     */
    public static enum RFItemKey {
        NotifyAction("notify_action"),          //通知アクションタイプ
        NotificationId("notification_id"),      //通知ID
        ActionTitle("action_title"),            //アクションタイトル
        ActionType("action_type"),              //アクション種別
        ActionValue("action_value"),            //アクション内容
        /**
         * The key is action_Id with a capital I. Lookups are exact and case-sensitive, so
         * action_id would not match.
         */
        ActionId("action_Id"),                  //アクションID
        ExtendedProperty("extended_property"),  //拡張プロパティ
        ;

        private final String text;

        private RFItemKey(final String string) {
            this.text = string;
        }

        /**
         * 定義文字列からRFItemKeyを取得します
         *
         * @param string 定義文字列
         * @return RFItemKey
         */
        public static RFItemKey getItemKey(final String string) {
            // Linear scan comparing each constant's key string. A null or unmatched string falls
            // through and yields null, since equals(null) is false.
            for (RFItemKey type : RFItemKey.values()) {
                if (type.getString().equals(string)) {
                    return type;
                }
            }
            return null;
        }

        public String getString() {
            return this.text;
        }
    }


    /**
     * アクションタイプ<br>
     */
    public static enum RFActionType {
        OnClickButton("OnClickButton"),                 //インタラクティブアクション
        OnClickStartApplication("StartApplication");    //アプリ起動

        private final String text;

        private RFActionType(final String string) {
            this.text = string;
        }

        /**
         * 定義文字列からRFActionTypeを取得します
         *
         * @param string 定義文字列
         * @return RFActionType
         */
        public static RFActionType getType(final String string) {
            // Same scan as getItemKey. OnClickStartApplication matches the string
            // StartApplication, not its constant name, and anything unmatched, including null,
            // gives null.
            for (RFActionType type : RFActionType.values()) {
                if (type.getString().equals(string)) {
                    return type;
                }
            }
            return null;
        }

        public String getString() {
            return this.text;
        }
    }

    /**
     * 拡張プロパティを取得します
     *
     * @param intent インテント
     * @return 拡張プロパティ
     */
    private static String extractExtendedProperty(final Intent intent) {
        return intent.getStringExtra(RFItemKey.ExtendedProperty.getString());
    }

    /**
     * 通知IDを取得します
     *
     * @param intent インテント
     * @return 通知ID
     */
    private static String extractNotificationId(final Intent intent) {
        return intent.getStringExtra(RFItemKey.NotificationId.getString());
    }

    /**
     * 通知アクションタイプを取得します。
     *
     * @param intent インテント
     * @return 通知アクションタイプ（String）
     */
    private static String extractNotifyAction(final Intent intent) {
        return intent.getStringExtra(RFItemKey.NotifyAction.getString());
    }

    /**
     * アクションタイプを取得します
     *
     * @param intent インテント
     * @return アクションタイプ
     */
    private static RFActionType extractActionType(final Intent intent) {
        // getStringExtra gives null when the extra is absent, and getType maps that to null, which
        // parseAction treats as no action.
        return RFActionType.getType(intent.getStringExtra(RFACTION_TYPE));
    }

    /**
     * 各パラメータからRFActionを生成します
     *
     * @param intent インテント
     * @return RFAction
     */
    private static RFAction buildAction(final Intent intent) {
        // Arguments go in this order: notification ID, title, action type, value, notify action.
        // Absent extras reach RFAction as null, and ActionId and ExtendedProperty are not passed.
        return new RFAction(
                intent.getStringExtra(RFItemKey.NotificationId.getString()),
                intent.getStringExtra(RFItemKey.ActionTitle.getString()),
                intent.getStringExtra(RFItemKey.ActionType.getString()),
                intent.getStringExtra(RFItemKey.ActionValue.getString()),
                intent.getStringExtra(RFItemKey.NotifyAction.getString())
        );
    }

    /**
     * RFActionの送信判定
     *
     * @return true:RichFlyerからの通報, false:その他通報
     */
    public static boolean richFlyerAction(final Intent intent) {
        // Only the ActionId extra is checked. A missing extra or any value other than
        // RFACTION_IDENTIFIER returns false.
        String actionIdentifier = intent.getStringExtra(RFItemKey.ActionId.getString());
        if (actionIdentifier == null) {
            return false;
        } else if (RFACTION_IDENTIFIER.equals(actionIdentifier)) {
            return true;
        }
        return false;
    }

    /**
     * Makes at most one listener call per Intent, and none for a missing or unknown action type.
     * It does not test the identifier itself, so richFlyerAction is a separate check.
     */
    public static void parseAction(final Intent intent, final RFActionListener listener) {
        RFActionType actionType = extractActionType(intent);
        if (actionType == null) {
            return;
        }
        switch (actionType) {
            /** インタラクティブアクション、ボタンイベント */
            case OnClickButton: {
                RFAction action = buildAction(intent);
                // The second callback argument is the notify_action extra, read under
                // RFItemKey.NotifyAction, not the notification_id extra.
                String notificationId = extractNotifyAction(intent);
                listener.onRFEventOnClickButton(action, notificationId);
                break;
            }
            case OnClickStartApplication: {
                /** アプリ起動イベント */
                String notificationId = extractNotificationId(intent);
                String extend = extractExtendedProperty(intent);
                String notifyId = extractNotifyAction(intent);
                // Passes notification_id, extended_property and notify_action in that order. Each
                // may be null if the Intent lacks it.
                listener.onRFEventOnClickStartApplication(notificationId, extend, notifyId);
                break;
            }
        }
    }
}
