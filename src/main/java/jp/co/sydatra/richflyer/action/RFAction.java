package jp.co.sydatra.richflyer.action;

/**
 * ボタンアクション
 */
public class RFAction {
    public final String notificationId;
    public final String actionTitle;
    public final String actionType;
    public final String actionValue;
    public final String notifyAction;

    public RFAction(String notificationId, String actionTitle, String actionType, String actionValue, String notifyAction) {
        this.notificationId = notificationId;
        this.actionTitle = actionTitle;
        this.actionType = actionType;
        this.actionValue = actionValue;
        this.notifyAction = notifyAction;
    }
}
