/*
 * Base for one-shot background loads: start runs fetch on an AsyncTask worker thread and passes
 * its Result to the subclass's deliver on the main thread, after listener.onStart has run in
 * onPreExecute. Subclasses fill each Result with either a value or an error.
 */
package jp.co.sydatra.richflyer.loader;

import android.os.AsyncTask;

public abstract class BaseLoader<AsyncResult, ListenerResult> {
    class Result<R> {
        R value;
        Exception error;
    }

    /**
     * 完了時の通知基底
     */
    public interface Listener<R> {
        void onStart();
        void onResult(R result);
        void onError(Exception error);
        void onBytes(byte[] bytes);
    }

    Listener<ListenerResult> listener = null;
    private Task task = new Task();

    /**
     * 完了ハンドラ
     */
    abstract void deliver(Result<AsyncResult> result);

    /**
     * 処理実行メソッド
     */
    abstract Result<AsyncResult> fetch(String... path);

    /**
     * 非同期処理の実行トリガ
     */
    void start(String... path) {
        // An AsyncTask runs only once, so a second start on the same loader throws; after cancel
        // the task is null and start does nothing.
        if (task != null) {
            task.execute(path);
        }
    }

    /**
     * 非同期処理の終了
     */
    public void cancel() {
        // Clearing the listener first makes the subclass deliver methods return without calling
        // back.
        listener = null;
        if (task != null) {
            task .cancel(true);
            task =  null;
        }
    }

    BaseLoader(Listener<ListenerResult> listener) {
        this.listener = listener;
    }

    private class Task extends AsyncTask<String, Void, Result<AsyncResult>> {
        @Override
        protected Result<AsyncResult> doInBackground(String... params) {
            return fetch(params);
        }

        @Override
        protected void onPostExecute(Result<AsyncResult> result) {
            super.onPostExecute(result);
            deliver(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStart();
            }
        }

    }
}
