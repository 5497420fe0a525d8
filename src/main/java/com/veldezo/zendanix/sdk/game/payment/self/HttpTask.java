/*
 * Runs one HTTP call on an AsyncTask: doInBackground checks the network, encrypts any POST body,
 * sends the request and decrypts the reply. onPostExecute then reports the result to a
 * ResultCallback on the main thread. startTimeoutTimer runs a separate Looper thread that cancels
 * the task after loadingTime and reports a timeout itself. errorCode and errorMessage are written
 * by whichever path fails and are read when the failure is reported.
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
 * The first argument is the URL and an optional second argument is the body; the String result is
 * the decrypted response, or null on failure.
 */
public class HttpTask extends AsyncTask<String, Integer, String> {

    private boolean postRequest = true;
    private boolean needDecrypt = true;
    private ProgressView progressView;
    private ResultCallback<String> callback;
    private String passthrough;
    private Context context;
    private Network network;
    /**
     * A value of zero or less disables the timeout timer.
     */
    private long loadingTime;
    /**
     * Created on the timer thread; onPostExecute quits its Looper.
     */
    private Handler handler;
    private int errorCode;
    private String errorMessage;
    private boolean useNewAlgorithm;

    public HttpTask(Context context, ResultCallback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setProgressView(ProgressView view) {
        progressView = view;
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
    protected String doInBackground(String... args) {
        // Code 301 is used only when no URL is passed; every other failure in this method uses
        // 302.
        if (isCancelled())
            return null;
        if (args.length == 0) {
            errorCode = 301;
            errorMessage = "参数错误！";
            return null;
        }
        if (!PayUtils.hasNetwork(context)) {
            errorCode = 302;
            errorMessage = "网络不给力，请检查您的网络设置";
            return null;
        }
        String url = args[0];
        String postData = null;
        // A body is used only when exactly two arguments are given; otherwise a POST sends null
        // without encrypting it.
        if (args.length == 2) {
            postData = args[1];
        }
        DebugLog.toLogInside("Http Request Url = " + url);
        // The timer starts before the blocking network call, so the timeout covers the request and
        // decryption.
        startTimeoutTimer();
        String response;
        // A POST never uses network; only a GET does, when network is set.
        if (postRequest) {
            DebugLog.toLogInside("Http Request Post Data = " + postData);
            if (postData != null) {
                if (useNewAlgorithm) {
                    postData = CryptoUtils.encryptWithRsaAes(postData);
                } else {
                    postData = CryptoUtils.encryptWithRandomKey(postData);
                }
                DebugLog.toLogInside("Http Request Post Data Encrypted = " + postData);
            }
            response = HttpUtil.doPost(url, postData);
        } else {
            if (network != null) {
                response = HttpUtil.doGetWithNetwork(url, network);
            } else {
                response = HttpUtil.doGet(url);
            }
        }
        DebugLog.toLogInside("Http Response Data = " + response);
        // An empty reply, or a decryption that returns null, ends with the same "server busy" 302
        // error.
        if (!TextUtils.isEmpty(response)) {
            if (needDecrypt) {
                if (useNewAlgorithm) {
                    response = CryptoUtils.decryptWithRsaAes(response);
                } else {
                    response = CryptoUtils.decryptWithRandomKey(response);
                }
                DebugLog.toLogInside("Http Response Data Decrypted = " + response);
            }

            if (response != null)
                return response;
        }
        errorCode = 302;
        errorMessage = "服务器繁忙，请稍后再试";
        return null;
    }

    // Cancels the task and reports a timeout once loadingTime has passed.
    private void startTimeoutTimer() {
        // With BaseRequest's value of 10000, message 10000 is delivered about ten seconds after
        // the request starts.
        if (loadingTime <= 0)
            return;
        new Thread() {
            @Override
            public void run() {
                // The thread gets its own Looper so the handler can deliver a delayed message
                // without using the main thread.
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 10000) {
                            // Cancelling means onPostExecute is not called, so the timeout failure
                            // posted to the main thread is the only report the caller gets.
                            if (getStatus() != AsyncTask.Status.FINISHED) {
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
                            // The Looper is quit whether or not the task was still running, which
                            // ends the timer thread.
                            getLooper().quit();
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(10000, loadingTime);
                Looper.loop();
            }
        }.start();
    }

    @Override
    protected void onPostExecute(String result) {
        // Quitting the timer Looper discards the pending timeout message, so a completed call
        // can't also be reported as a timeout.
        if (handler != null)
            handler.getLooper().quit();
        if (isCancelled())
            return;
        if (progressView != null)
            progressView.close();
        if (result != null) {
            callback.onSuccess(result, passthrough);
        } else {
            callback.onFailure(errorCode, errorMessage, passthrough);
        }
    }

    /**
     * Only closes the dialog; after a timeout the timer's runnable reports the failure.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressView != null)
            progressView.close();
    }

    public void setUseNewAlgorithm(boolean useNewAlgorithm) {
        this.useNewAlgorithm = useNewAlgorithm;
    }
}
