/*
 * Runs one HTTP exchange on a background thread and reports it through a ResultCallback of String.
 * The setters are called before execution. doInBackground checks its parameters and the network,
 * encrypts a POST body, sends a POST or GET and decrypts the reply; when it returns null, it
 * leaves errorCode and errorMessage for onPostExecute. When loadingTime is above 0, a separate
 * watcher thread cancels the task after that many milliseconds and reports the timeout itself.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veldezo.zendanix.sdk.base.view.ProgressView;

/**
 * 请求数据
 */

public class RequestTask extends AsyncTask<String, Integer, String> {

    private ResultCallback<String> callback;
    private Context context;
    /**
     * Set by doInBackground or the timeout and used only when a failure is delivered.
     */
    private String errorMessage;
    private int errorCode;
    private ProgressView progressView;
    private Network network;
    /**
     * POST by default; false switches to GET, which sends no body.
     */
    private boolean postRequest = true;
    private boolean needDecrypt = true;
    private String passthrough;
    /**
     * Handler of the watcher thread, kept so onPostExecute can quit that thread's looper.
     */
    private Handler handler;
    /**
     * Timeout in milliseconds; the default 0, or any value below it, starts no watcher.
     */
    private long loadingTime;
    private boolean useNewAlgorithm;

    public RequestTask(Context context, ResultCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setProgressView(ProgressView progressView) {
        this.progressView = progressView;
    }

    public void setPassthrough(String passthrough) {
        this.passthrough = passthrough;
    }

    public void setNeedDecrypt(boolean needDecrypt) {
        this.needDecrypt = needDecrypt;
    }

    public void setPostRequest(boolean postRequest) {
        this.postRequest = postRequest;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // A task cancelled before it starts returns null at once.
        if (this.isCancelled()) {
            return null;
        }
        // Without a URL the failure code is 301.
        if (params.length == 0) {
            errorCode = 301;
            errorMessage = "参数错误！";
            return null;
        }
        // The same 302 check as in BasePaymentRequest, repeated at the moment the task runs.
        if (!PaymentUtils.hasNetwork(context)) {
            errorCode = 302;
            errorMessage = "网络不给力，请检查您的网络设置";
            return null;
        }
        String url = params[0];

        String json = null;
        // A body is taken only when exactly two parameters are given.
        if (params.length == 2) {
            json = params[1];
        }
        DebugLog.toLogInside("Http Request Url = " + url);

        String response;

        // 开始超时计时
        startTimeoutWatcher();

        // POST encrypts a non-null body with encryptWithRsaAes or encryptWithRandomKey, chosen by
        // useNewAlgorithm, and a null body is posted as null. GET ignores the body and uses the
        // network only when one is set.
        if (postRequest) {
            //进行Post请求
            DebugLog.toLogInside("Http Request Post Data = " + json);
            if (json != null) {
                if (useNewAlgorithm) {
                    json = CryptoUtils.encryptWithRsaAes(json);
                } else {
                    json = CryptoUtils.encryptWithRandomKey(json);
                }
                DebugLog.toLogInside("Http Request Post Data Encrypted = " + json);
            }
            response = HttpUtil.doPost(url, json);
        } else {
            if (network != null) {
                response = HttpUtil.doGetWithNetwork(url, network);
            } else {
                response = HttpUtil.doGet(url);
            }
        }

        DebugLog.toLogInside("Http Response Data = " + response);

        // An empty reply, or a decryption that yields null, ends in the 302 server-busy failure
        // below.
        if (!TextUtils.isEmpty(response)) {
            if (needDecrypt) {

                if (useNewAlgorithm) {
                    response = CryptoUtils.decryptWithRsaAes(response);
                } else {
                    response = CryptoUtils.decryptWithRandomKey(response);
                }
                DebugLog.toLogInside("Http Response Data Decrypted = " + response);
            }
            if (response != null) {
                return response;
            }
        }

        errorCode = 302;
        errorMessage = "服务器繁忙，请稍后再试";
        return null;
    }

    /**
     * 超时判断
     */
    private void startTimeoutWatcher() {
        if (loadingTime <= 0) {
            return;
        }
        // A new thread with its own Looper delivers the delayed message, and handler is assigned
        // on that thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        // With loadingTime 10000, a task still unfinished 10 s after
                        // doInBackground started the watcher is cancelled here; a finished task is
                        // left alone.
                        if (msg.what == 10000 && getStatus() != Status.FINISHED) {
                            // A cancelled task gets onCancelled instead of onPostExecute. The
                            // failure below is therefore the only callback a timed-out task
                            // delivers, on the main thread whatever the context.
                            cancel(true);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressView != null) {
                                        progressView.close();
                                    }
                                    errorCode = 302;
                                    errorMessage = "链接超时，请稍后再试";
                                    if (callback != null) {
                                        callback.onFailure(errorCode, errorMessage, passthrough);
                                    }
                                    progressView = null;
                                }
                            });
                        }
                        // The watcher's work ends with its one message, so its thread ends too.
                        getLooper().quit();

                    }
                };
                handler.sendEmptyMessageDelayed(10000, loadingTime);
                Looper.loop();
            }
        }.start();
    }

    @Override
    protected void onPostExecute(String result) {
        // Stops a pending timeout, and the watcher's thread, before the result is delivered.
        if (handler != null) {
            handler.getLooper().quit();
        }
        if (this.isCancelled()) {
            return;
        }
        if (progressView != null) {
            progressView.close();
        }
        // A non-null result is the reply, decrypted when needDecrypt is set; null means
        // doInBackground stored an error code and message.
        if (result != null) {
            callback.onSuccess(result, passthrough);
        } else {
            callback.onFailure(errorCode, errorMessage, passthrough);
        }
    }


    /**
     * Only closes the progress view and sends no callback; after a timeout, the watcher delivers
     * the failure.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressView != null) {
            progressView.close();
        }
    }

    public void setUseNewAlgorithm(boolean useNewAlgorithm) {
        this.useNewAlgorithm = useNewAlgorithm;
    }
}
