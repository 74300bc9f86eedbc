package jp.co.sydatra.richflyer.action;

/**
 * RFActionParser.parseAction が解析したアクションを受け取るリスナー
 */
public interface RFActionListener {
    void onRFEventOnClickButton(RFAction action, String eventId);

    void onRFEventOnClickStartApplication(String actionValue, String extendedProperty, String eventId);
}
