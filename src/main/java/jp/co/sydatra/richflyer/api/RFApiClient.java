package jp.co.sydatra.richflyer.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;

import jp.co.sydatra.richflyer.common.NotificationIdHolder;
import jp.co.sydatra.richflyer.util.RFEventLogSender;
import jp.co.sydatra.richflyer.util.RFPreferences;
import jp.co.sydatra.richflyer.util.RFResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RichFlyer API クライアント。端末登録・更新、セグメント登録、イベントログ送信を行う。
 * Routes below the API base URL: POST /devices, PUT /devices/{id}, POST /devices/{id}/segments,
 * POST /events. The service key goes in the X-Service-Key header.
 */
public class RFApiClient {

    /**
     * 完了通知
     */
    public interface ApiCallback {
        void onCompleted(RFResult result);
    }

    private final Context context;

    public RFApiClient(Context context) {
        this.context = context;
    }

    /**
     * 端末登録。サーバーが返した端末IDを保存する
     */
    public void registerDevice(final ApiCallback callback) {
        request("/devices", deviceBody()).post(new Answer(callback) {
            @Override
            void onSuccess(String response) throws JSONException {
                RFPreferences.setDeviceId(context, new JSONObject(response).getString("device_id"));
            }
        });
    }

    /**
     * 端末情報更新
     */
    public void updateDevice(final ApiCallback callback) {
        request("/devices/" + RFPreferences.getDeviceId(context), deviceBody()).put(new Answer(callback));
    }

    /**
     * セグメント登録
     */
    public void registerSegments(Map<String, String> segments, final ApiCallback callback) {
        request("/devices/" + RFPreferences.getDeviceId(context) + "/segments",
                new JSONObject(segments)).post(new Answer(callback));
    }

    /**
     * イベントログ送信。sender があればイベントを渡す
     */
    public void sendEventLog(String eventName, Bundle bundle, RFEventLogSender sender) {
        JSONObject body = new JSONObject();
        try {
            body.put("event_name", eventName);
            body.put("notification_id", NotificationIdHolder.getNotificationId());
            body.put("device_id", RFPreferences.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request("/events", body).post(new Answer(null));
        if (sender != null) {
            sender.logEvent(eventName, bundle);
        }
    }

    private JSONObject deviceBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("token", RFPreferences.getTokenString(context));
            body.put("os", "android");
            body.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private HttpClient request(String path, JSONObject body) {
        String baseUrl = RFPreferences.getApiDomainPath(context);
        if (baseUrl == null || baseUrl.isEmpty()) {
            baseUrl = RFPreferences.defaultApiUrl;
        }
        HttpClient client = new HttpClient();
        client.setUrl(baseUrl + path);
        client.addHeader("Content-Type", "application/json");
        client.addHeader("X-Service-Key", RFPreferences.getServiceKey(context));
        client.setBody(body.toString());
        return client;
    }

    /**
     * Turns the HTTP answer into an RFResult for the callback: true on 2xx, else false with the
     * HTTP code, or -1 when nothing answered.
     */
    private static class Answer extends HttpClient.ResponseListener {
        private final ApiCallback callback;

        Answer(ApiCallback callback) {
            this.callback = callback;
        }

        void onSuccess(String response) throws JSONException {
        }

        @Override
        public void onResponse(int code, String response) {
            RFResult result;
            if (code >= 200 && code < 300) {
                try {
                    onSuccess(response);
                    result = new RFResult(true, 0, "");
                } catch (JSONException e) {
                    result = new RFResult(false, code, "unreadable answer: " + response);
                }
            } else {
                result = new RFResult(false, code, "HTTP " + code);
            }
            complete(result);
        }

        @Override
        public void onFailure() {
            complete(new RFResult(false, -1, "no answer from the API server"));
        }

        private void complete(RFResult result) {
            if (callback != null) {
                callback.onCompleted(result);
            }
        }
    }
}
