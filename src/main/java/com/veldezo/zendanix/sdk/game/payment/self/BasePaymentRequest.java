/*
 * Sends a payment-SDK request built from a parameter of type P and turns the reply into type R. If
 * the primary host fails, it falls back to a backup host. request serializes the parameter to JSON
 * and builds a RequestTask with the subclass's POST, encryption and decryption choices, then sends
 * it to the URL that resolveUrl picks. A failure or an unparseable reply is resent once through
 * requestBackup unless a backup success is on record. A backup success stores a timestamp in
 * LocalStorageMain that routes later requests for that host to the backup for five minutes. The
 * context field must be set through the three-argument request before the two-argument one is
 * used.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Network;
import android.os.Environment;

import com.google.gson.Gson;
import com.veldezo.zendanix.sdk.base.dialog.NewLoadingProgressDialog;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求的基类
 */

public abstract class BasePaymentRequest<P, R> {

    /**
     * When true, each task shows the shared NewLoadingProgressDialog with progressTips while it
     * runs.
     */
    private boolean showProgressView;
    private String progressTips;
    /**
     * Set only by the three-argument request and read by the network check, the dialog and every
     * LocalStorageMain lookup.
     */
    private Context context;
    /**
     * Handed to each task and returned unchanged with every success or failure callback, including
     * the early no-network failure.
     */
    private String passthrough;
    private Network network;
    /**
     * Evaluated once when the class loads: true when a regular file named debug exists at the
     * external storage root.
     */
    private static boolean enableInnerDebug = new File(Environment.getExternalStorageDirectory() + "/" + "debug").isFile();

    public static class ApiResult {
        public String code;
        public String message;
    }

    /**
     * Stores the context for this and later calls, then runs the two-argument request.
     */
    public void request(final Context context, final P param, final ResultCallback<R> callback) {
        this.context = context;
        request(param, callback);
    }


    public void request(final P param, final ResultCallback<R> callback) {
        // With no available network this fails at once with code 302, and no task or backup
        // attempt is made.
        if (!PaymentUtils.hasNetwork(context)) {
            callback.onFailure(302, "网络不给力，请检查您的网络设置", passthrough);
            return;
        }
        String json = "";
        // A String parameter is sent as it is, so a subclass can pass a ready-made body; anything
        // else is serialized with Gson.
        if (param instanceof String) {
            json = param.toString();
        } else {
            json = new Gson().toJson(param);
        }
        // Kept as a final copy so the callbacks can resend the same body to the backup host.
        final String finalJson = json;
        RequestTask task = new RequestTask(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String info, String passthrough) {
                // A null from response means the body could not be turned into R.
                R result = response(info);
                if (result != null) {
                    callback.onSuccess(result, passthrough);
                } else {
                    // With a backup success on record, the parse failure is reported; otherwise
                    // the same JSON is sent once more through requestBackup.
                    if (isBackupEnabled()) {
                        callback.onFailure(302, "数据解析失败", passthrough);
                    } else {
                        requestBackup(callback, finalJson, passthrough);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg, String passthrough) {
                // resolveUrl has already cleared an expired timestamp, so at this point a recorded
                // success means the backup window was still open when the URL was chosen.
                if (isBackupEnabled()) {
                    callback.onFailure(errorCode, errMsg, passthrough);
                } else {
                    requestBackup(callback, finalJson, passthrough);
                }
            }
        });
        task.setNetwork(network);
        if (showProgressView) {
            // The dialog comes from NewLoadingProgressDialog.getInstance and has no cancel button;
            // the task shows it before running and closes it when done.
            NewLoadingProgressDialog dialog = NewLoadingProgressDialog.getInstance(context);
            dialog.setContent(progressTips);
            dialog.setShowCancel(false);
            task.setProgressView(dialog);
        }
        // If no result arrives within 10000 ms, RequestTask's watcher cancels the task and reports
        // code 302.
        task.setLoadingTime(10000);
        task.setPassthrough(passthrough);
        task.setPostRequest(isPostRequest());
        task.setUseNewAlgorithm(useNewAlgorithm());
        task.setNeedDecrypt(needDecrypt());
        // false asks for the base URL, or for its backup host while a recorded backup success is
        // under five minutes old.
        String url = resolveUrl(false);
        task.executeOnExecutor(RequestTask.THREAD_POOL_EXECUTOR, isInnerDebugBuild() ? url.replace("https://", "http://") : url, json);
    }

    /**
     * True only when the debug file existed at class load and the app carries FLAG_DEBUGGABLE;
     * false while context is null.
     */
    private boolean isInnerDebugBuild() {
        return enableInnerDebug && context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Second and last attempt: sends the same JSON to the backup URL with the same task settings
     * and passes any failure on without retrying.
     */
    private void requestBackup(final ResultCallback<R> callback, String json, String passthrough) {
        RequestTask task = new RequestTask(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String info, String passthrough) {
                // Recording the time before parsing is what makes resolveUrl route this base URL's
                // next requests to the backup for five minutes.
                recordBackupTime();
                R result = response(info);
                if (result != null) {
                    callback.onSuccess(result, passthrough);
                } else {
                    callback.onFailure(302, "数据解析失败", passthrough);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg, String passthrough) {
                callback.onFailure(errorCode, errMsg, passthrough);
            }
        });
        task.setNetwork(network);
        if (showProgressView) {
            NewLoadingProgressDialog dialog = NewLoadingProgressDialog.getInstance(context);
            dialog.setContent(progressTips);
            dialog.setShowCancel(false);
            task.setProgressView(dialog);
        }
        task.setPassthrough(passthrough);
        task.setLoadingTime(10000);
        task.setPostRequest(isPostRequest());
        task.setUseNewAlgorithm(useNewAlgorithm());
        task.setNeedDecrypt(needDecrypt());
        // true maps the base URL straight to its backup host, without checking the stored
        // timestamp.
        String url = resolveUrl(true);
        task.executeOnExecutor(RequestTask.THREAD_POOL_EXECUTOR, isInnerDebugBuild() ? url.replace("https://", "http://") : url, json);
    }

    /**
     * Example: a backup success recorded at T sends a request at T plus 3 minutes (180000 ms,
     * within 300000) to the backup host. At T plus 6 minutes (360000 ms) the key is cleared to 0
     * and the base URL is used, so a failure there gets a backup retry again.
     */
    private String resolveUrl(boolean retry) {
        if (retry) {
            return toBackupUrl(getBaseUrl());
        }
        String url;
        if (isBackupEnabled()) {
            url = getBaseUrl();
            // Each host has its own key, so one host's backup window leaves the others alone. The
            // same host order is checked in isBackupEnabled, recordBackupTime and toBackupUrl.
            if (url.contains("https://api.site-one.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_19meng_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    // Clearing to 0 makes isBackupEnabled false, which lets this request's failure
                    // go to requestBackup.
                    LocalStorageMain.getInstance(context).putLong("backup_domain_api_19meng_enable_time", 0);
                }
            } else if (url.contains("https://passport.site-two.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_910app_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    LocalStorageMain.getInstance(context).putLong("backup_domain_passport_910app_enable_time", 0);
                }
            } else if (url.contains("https://pay.site-two.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_PAY_910APP_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    LocalStorageMain.getInstance(context).putLong("backup_domain_PAY_910APP_enable_time", 0);
                }
            } else if (url.contains("https://api.site-three.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_youxin998_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    LocalStorageMain.getInstance(context).putLong("backup_domain_api_youxin998_enable_time", 0);
                }
            } else if (url.contains("https://passport.site-three.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_youxin998_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    LocalStorageMain.getInstance(context).putLong("backup_domain_passport_youxin998_enable_time", 0);
                }
            } else if (url.contains("https://pay.site-three.example")) {
                long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_pay_youxin998_enable_time", 0);
                if (System.currentTimeMillis() - enableTime <= 1000 * 60 * 5) {
                    url = toBackupUrl(url);
                } else {
                    LocalStorageMain.getInstance(context).putLong("backup_domain_pay_youxin998_enable_time", 0);
                }
            }

        } else {
            // With no backup success on record, the base URL is used unchanged.
            url = getBaseUrl();
        }
        return url;
    }

    /**
     * True when the key of the host in the base URL holds a time above 0, meaning a backup success
     * not yet cleared by resolveUrl; false for unlisted hosts.
     */
    private boolean isBackupEnabled() {
        if (getBaseUrl().contains("https://api.site-one.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_19meng_enable_time", 0);
            return enableTime > 0;
        } else if (getBaseUrl().contains("https://passport.site-two.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_910app_enable_time", 0);
            return enableTime > 0;
        } else if (getBaseUrl().contains("https://pay.site-two.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_PAY_910APP_enable_time", 0);
            return enableTime > 0;
        } else if (getBaseUrl().contains("https://api.site-three.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_youxin998_enable_time", 0);
            return enableTime > 0;
        } else if (getBaseUrl().contains("https://passport.site-three.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_youxin998_enable_time", 0);
            return enableTime > 0;
        } else if (getBaseUrl().contains("https://pay.site-three.example")) {
            long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_pay_youxin998_enable_time", 0);
            return enableTime > 0;
        }
        return false;
    }

    /**
     * Stores the current time under the key of the host in the base URL; an unlisted host stores
     * nothing.
     */
    private void recordBackupTime() {
        if (getBaseUrl().contains("https://api.site-one.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_api_19meng_enable_time", System.currentTimeMillis());
        } else if (getBaseUrl().contains("https://passport.site-two.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_passport_910app_enable_time", System.currentTimeMillis());
        } else if (getBaseUrl().contains("https://pay.site-two.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_PAY_910APP_enable_time", System.currentTimeMillis());
        } else if (getBaseUrl().contains("https://api.site-three.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_api_youxin998_enable_time", System.currentTimeMillis());
        } else if (getBaseUrl().contains("https://passport.site-three.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_passport_youxin998_enable_time", System.currentTimeMillis());
        } else if (getBaseUrl().contains("https://pay.site-three.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_pay_youxin998_enable_time", System.currentTimeMillis());
        }
    }


    /**
     * Replaces the first listed host found in url with its backup: site-one and site-two hosts go
     * to backup-one, site-three hosts go to backup-two. An unlisted host gives an empty string.
     */
    private String toBackupUrl(String url) {
        if (url.contains("https://api.site-one.example")) {
            return url.replace("https://api.site-one.example", "https://api.backup-one.example");
        } else if (url.contains("https://passport.site-two.example")) {
            return url.replace("https://passport.site-two.example", "https://passport.backup-one.example");
        } else if (url.contains("https://pay.site-two.example")) {
            return url.replace("https://pay.site-two.example", "https://pay.backup-one.example");
        } else if (url.contains("https://api.site-three.example")) {
            return url.replace("https://api.site-three.example", "https://api.backup-two.example");
        } else if (url.contains("https://passport.site-three.example")) {
            return url.replace("https://passport.site-three.example", "https://passport.backup-two.example");
        } else if (url.contains("https://pay.site-three.example")) {
            return url.replace("https://pay.site-three.example", "https://pay.backup-two.example");
        }
        return "";
    }


    /**
     * 获取 URL
     *
     * @return 字符串
     */
    protected abstract String getUrl();

    /**
     * Every other method uses this instead of getUrl. With skd_model at 2, site-one and site-two
     * hosts become site-three hosts, so toBackupUrl then maps them to backup-two; a missing key
     * reads as 1 and leaves the URL unchanged.
     */
    private String getBaseUrl() {
        String url = getUrl();
        // skd_model 为 2 时切换到另一组域名
        if (2 == LocalStorageMain.getInstance(context).getInt("skd_model", 1)) {
            if (url.contains("https://api.site-one.example")) {
                return url.replace("https://api.site-one.example", "https://api.site-three.example");
            } else if (url.contains("https://passport.site-two.example")) {
                return url.replace("https://passport.site-two.example", "https://passport.site-three.example");
            } else if (url.contains("https://pay.site-two.example")) {
                return url.replace("https://pay.site-two.example", "https://pay.site-three.example");
            }
        }
        return url;
    }

    /**
     * 返回是否是 Post请求。默认是为post请求
     *
     * @return true or false.
     */
    protected boolean isPostRequest() {
        return true;
    }

    /**
     * 返回响应数据是否需要解密，默认需要解密。
     *
     * @return true or false
     */
    protected boolean needDecrypt() {
        return true;
    }

    /**
     * 返回是否采用新的加解密算法,默认是旧算法.
     *
     * @return true or false
     */
    protected boolean useNewAlgorithm() {
        return false;
    }

    /**
     * 将返回数据解析为 R 类型
     *
     * @param body body数据
     */
    public R response(String body) {
        // A null body gives null, which the callers treat as a parse failure.
        if (body == null) {
            return null;
        }
        try {
            // R is read from the second type argument of the direct superclass, so a subclass must
            // extend BasePaymentRequest with a concrete class for R. Otherwise the cast throws,
            // the exception is caught and null is returned.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
            Class<?> clazz = (Class<?>) type;
            // When R is String, the body is returned without parsing.
            if (type.toString().endsWith("java.lang.String")) {
                return (R) clazz.cast(body);
            }
            // A Gson exception on malformed JSON is caught below and also yields null.
            return (R) new Gson().fromJson(body, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read when request runs, so it must be set beforehand to reach the task and the callbacks.
     */
    public void setPassthrough(String passthrough) {
        this.passthrough = passthrough;
    }

    public void setProgressTips(String progressTips) {
        this.progressTips = progressTips;
    }

    public void setShowProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
    }

}
