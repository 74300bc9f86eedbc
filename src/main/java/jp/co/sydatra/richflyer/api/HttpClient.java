/*
 * Sends one HTTP request per post or put call on a background AsyncTask and reports the result on
 * the main thread. Callers configure the instance with setUrl, addHeader and setBody before
 * calling post or put, and execute builds the connection from those fields. execute and
 * onPostExecute share the responseCode and response fields: the background step writes them, and
 * the callback step reads them to choose between onResponse and onFailure.
 */
package jp.co.sydatra.richflyer.api;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTPクライアント
 */

public class HttpClient {

    private final int methodGet = 1;
    private final int methodPost = 2;
    private final int methodPut = 3;
    /**
     * Used as both the connect and the read timeout, in milliseconds, so 30 seconds each.
     */
    private int timeout = 30000;
    private String response = null;
    /**
     * Written by execute and read in onPostExecute. It is set to -1 after an IOException, which
     * the callbacks turn into onFailure.
     */
    private int responseCode = 0;

    /**
     * Returns the status code, or -1 when an IOException occurs. The listener argument is not used
     * here, because onPostExecute in post and put does the reporting.
     */
    private int execute(int method, ResponseListener listener) {
        URL u;
        HttpURLConnection con = null;
        InputStream is = null;
        InputStream es = null;
        OutputStream os = null;
        BufferedReader br = null;
        try {
            StringBuilder strURL = new StringBuilder();
            if (method == methodGet) {
                // For GET the body becomes the query string. A url of /list with body a=1 becomes
                // /list?a=1, and /list?x=2 becomes /list?x=2&a=1.
                if (!url.contains("?")) {
                    strURL.append(url).append("?");
                } else {
                    strURL.append(url).append("&");
                }
                strURL.append(body);
            } else {
                strURL.append(url);
            }
            u = new URL(strURL.toString());

            con = (HttpURLConnection) u.openConnection();
            con.setReadTimeout(timeout);
            con.setConnectTimeout(timeout);
            // Any method value other than POST or PUT is sent as GET.
            con.setRequestMethod(method == methodPost ? "POST" : method == methodPut ? "PUT" : "GET");

            // Request properties must be set before the connection is opened, so headers are
            // applied ahead of connect and the body write.
            for (String s : headers.keySet()) {
                con.setRequestProperty(s, headers.get(s));
            }

            // A body is written only for POST or PUT with a non-null body. Otherwise the request
            // goes out when getResponseCode connects implicitly.
            if ((method == methodPost || method == methodPut) && body != null) {
                con.setDoOutput(true);

                con.connect();
                os = con.getOutputStream();
                os.write(body.getBytes());
                os.flush();
                os.close();
            }

            // HttpURLConnection returns -1 here when the reply is not valid HTTP, which then
            // reaches onFailure just as an IOException does.
            responseCode = con.getResponseCode();
            // エラー時はレスポンスを読まずに終了
            if (responseCode >= 400) {
                // Codes 400 and above skip reading the body. The finally block still runs after
                // this return.
                con.disconnect();
                return responseCode;
            }
            is = con.getInputStream();
            es = con.getErrorStream();

            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder jsonResult = new StringBuilder();
            String line;
            // Lines are appended without separators, so a multi-line reply arrives as a single
            // line of text.
            while ((line = br.readLine()) != null) {
                jsonResult.append(line);
            }
            response = jsonResult.toString();
            br.close();
        } catch (UnknownHostException e) {
            responseCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            responseCode = -1;
            e.printStackTrace();
        } finally {
            // Cleanup runs on every path, including the early return for error codes. Errors while
            // closing are only printed.
            try {
                if (os != null) {
                    os.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (es != null) {
                try {
                    es.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return responseCode;
    }

    //*-------------------------------------------------
    //*    Setter
    //*------------------------------------------------

    /**
     * リクエストボディを指定
     *
     * @param body リクエストボディ
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * HTTPヘッダーを指定
     *
     * @param name  ヘッダーに設定するキー
     * @param value ヘッダーに設定する値
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * POSTリクエスト実行
     *
     * @param listener レスポンス取得
     */
    public void post(final ResponseListener listener) {
        // doInBackground runs on the shared thread pool, and onPostExecute runs afterwards on the
        // main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpClient.this.execute(methodPost, listener);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    // Any code from 0 upward, including 4xx and 5xx, goes to onResponse. Only -1
                    // goes to onFailure.
                    if (responseCode >= 0) {
                        listener.onResponse(responseCode, response);
                    } else {
                        listener.onFailure();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //URL
    private String url = null;

    //RequestHeader
    private Map<String, String> headers = new HashMap<>();

    //Body
    private String body = null;

    public void setUrl(String url) {
        this.url = url;
    }

    //*-------------------------------------------------
    //*    HTTPリクエスト実行
    //*------------------------------------------------

    /**
     * PUTリクエスト実行
     *
     * @param listener レスポンス取得
     */
    public void put(final ResponseListener listener) {
        // Same flow as post, using the PUT method.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpClient.this.execute(methodPut, listener);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    if (responseCode >= 0) {
                        listener.onResponse(responseCode, response);
                    } else {
                        listener.onFailure();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both callbacks do nothing by default, so a caller subclasses it and overrides only the ones
     * it needs.
     */
    public static class ResponseListener {
        public void onResponse(int code, String response) {}
        public void onFailure() {}
    }
}
