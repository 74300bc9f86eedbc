/*
 * Holds one notification ID in a static field shared across the process. Each set replaces the
 * previous value, and the getter returns null until the first set.
 */
package jp.co.sydatra.richflyer.common;

/**
 * 通知IDを保持する
 */
public class NotificationIdHolder {
    private static String notificationId;

    public static String getNotificationId() {
        return notificationId;
    }

    public static void setNotificationId(String notificationId) {
        NotificationIdHolder.notificationId = notificationId;
    }
}
