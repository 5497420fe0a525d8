/*
 * Sends a typed request to a server, with a fallback to a backup host that lasts for a limited
 * time. A caller sets a Context with requestWithContext, and request then serialises the parameter
 * to JSON and runs it through an HttpTask. A failed call, or a response that can't be parsed, is
 * retried once through retryWithBackup. A successful retry writes the current time under a
 * per-host key in LocalStorageMain. buildUrl, isBackupDomainEnabled and markBackupDomainEnabled
 * all read or write that timestamp, and every URL first passes through resolveUrl, which can swap
 * the primary hosts for an alternate set.
 */
package com.veldezo.zendanix.sdk.game.payment.self;

import android.content.Context;
import android.net.Network;

import com.google.gson.Gson;
import com.veldezo.zendanix.sdk.base.dialog.NewLoadingProgressDialog;
import com.veldezo.zendanix.sdk.base.share.LocalStorageMain;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * P is the request parameter type and R the parsed result type. A subclass must supply getUrl and
 * extend this class with R as a concrete class, because response reads R from the generic
 * superclass at runtime.
 */
public abstract class BaseRequest<P, R> {

    /**
     * Must be set, through requestWithContext, before request is called: the network check, the
     * progress dialog and every storage lookup use it.
     */
    private Context context;
    /**
     * Handed to each HttpTask, which uses it only for GET requests.
     */
    private Network network;
    private String progressTips;
    private String passthrough;
    private boolean showProgressView;

    /**
     * The stored context stays in place for later request calls on the same instance.
     */
    public void requestWithContext(Context context, P param, final ResultCallback<R> callback) {
        this.context = context;
        request(param, callback);
    }

    public void request(final P param, final ResultCallback<R> callback) {
        // A missing network is reported at once on the calling thread with code 302, and no task
        // is created.
        if (!PayUtils.hasNetwork(context)) {
            callback.onFailure(302, "网络不给力，请检查您的网络设置", passthrough);
            return;
        }

        // String parameters are sent unchanged and anything else goes through Gson. The body is
        // final so that a retry resends exactly the same bytes.
        final String json;
        if (param instanceof String)
            json = param.toString();
        else
            json = new Gson().toJson(param);
        HttpTask loadTask = new HttpTask(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data, String passthrough) {
                // A null result from response counts as a failure in the same way as a transport
                // error, so it can also trigger the fallback.
                R result = response(data);
                if (result != null) {
                    callback.onSuccess(result, passthrough);
                } else {
                    // A timestamp above zero means the backup host was already chosen, so there is
                    // no second retry. Otherwise the call falls back once to the backup host.
                    if (isBackupDomainEnabled()) {
                        callback.onFailure(302, "数据解析失败", passthrough);
                    } else {
                        retryWithBackup(callback, json, passthrough);
                    }
                }
            }

            @Override
            public void onFailure(int error, String msg, String passthrough) {
                if (isBackupDomainEnabled()) {
                    callback.onFailure(error, msg, passthrough);
                } else {
                    retryWithBackup(callback, json, passthrough);
                }
            }
        });
        loadTask.setNetwork(network);
        if (showProgressView) {
            NewLoadingProgressDialog newLoadingProgressDialog = NewLoadingProgressDialog.getInstance(context);
            newLoadingProgressDialog.setContent(progressTips);
            newLoadingProgressDialog.setShowCancel(false);
            loadTask.setProgressView(newLoadingProgressDialog);
        }
        // Ten seconds; HttpTask's timer cancels the task after this many milliseconds.
        loadTask.setLoadingTime(10000);
        loadTask.setPassthrough(passthrough);
        loadTask.setPostRequest(isPostRequest());
        loadTask.setUseNewAlgorithm(useNewAlgorithm());
        loadTask.setNeedDecrypt(needDecrypt());
        // buildUrl(false) picks the primary host, or the backup host while its five-minute window
        // is still open.
        loadTask.executeOnExecutor(HttpTask.THREAD_POOL_EXECUTOR, buildUrl(false), json);
    }

    /**
     * Uses the same task settings as request, but the URL is always rewritten to the backup host,
     * and any failure here goes straight to the caller.
     */
    private void retryWithBackup(final ResultCallback<R> callback, final String json, final String passthrough) {
        HttpTask loadTask = new HttpTask(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data, String passthrough) {
                // The timestamp is stored before the response is parsed, so even a parse failure
                // keeps the backup host in use for later calls.
                markBackupDomainEnabled();
                R result = response(data);
                if (result != null) {
                    callback.onSuccess(result, passthrough);
                } else {
                    callback.onFailure(302, "数据解析失败", passthrough);
                }
            }

            @Override
            public void onFailure(int error, String msg, String passthrough) {
                callback.onFailure(error, msg, passthrough);
            }
        });
        loadTask.setNetwork(network);
        if (showProgressView) {
            NewLoadingProgressDialog newLoadingProgressDialog = NewLoadingProgressDialog.getInstance(context);
            newLoadingProgressDialog.setContent(progressTips);
            newLoadingProgressDialog.setShowCancel(false);
            loadTask.setProgressView(newLoadingProgressDialog);
        }
        loadTask.setPassthrough(passthrough);
        loadTask.setLoadingTime(10000);
        loadTask.setPostRequest(isPostRequest());
        loadTask.setUseNewAlgorithm(useNewAlgorithm());
        loadTask.setNeedDecrypt(needDecrypt());
        loadTask.executeOnExecutor(HttpTask.THREAD_POOL_EXECUTOR, buildUrl(true), json);
    }

    // The backup domain stays in use for 5 minutes after it was last enabled.
    private String buildUrl(boolean retry) {
        // A retry always rewrites the URL. Otherwise, with a backup timestamp T, a call at
        // T+240000 ms passes the check (240000 <= 300000) and uses the backup host. A call at
        // T+360000 ms resets the key to 0 and uses the primary host, so a failure there falls back
        // again.
        if (retry) {
            return switchToBackupDomain(resolveUrl());
        } else {
            // Only the key for the host that the resolved URL contains is checked; URLs on other
            // hosts come back unchanged.
            if (isBackupDomainEnabled()) {
                String url = resolveUrl();
                if (url.contains("http://api.main-one.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_19meng_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        // Resetting to zero makes isBackupDomainEnabled false again, which re-arms
                        // the single fallback retry.
                        LocalStorageMain.getInstance(context).putLong("backup_domain_api_19meng_enable_time", 0);
                    }
                } else if (url.contains("http://passport.main-two.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_910app_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        LocalStorageMain.getInstance(context).putLong("backup_domain_passport_910app_enable_time", 0);
                    }
                } else if (url.contains("http://pay.main-two.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_PAY_910APP_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        LocalStorageMain.getInstance(context).putLong("backup_domain_PAY_910APP_enable_time", 0);
                    }
                } else if (url.contains("http://api.alt-one.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_api_youxin998_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        LocalStorageMain.getInstance(context).putLong("backup_domain_api_youxin998_enable_time", 0);
                    }
                } else if (url.contains("http://passport.alt-one.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_passport_youxin998_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        LocalStorageMain.getInstance(context).putLong("backup_domain_passport_youxin998_enable_time", 0);
                    }
                } else if (url.contains("http://pay.alt-one.example")) {
                    long enableTime = LocalStorageMain.getInstance(context).getLong("backup_domain_pay_youxin998_enable_time", 0);
                    if (System.currentTimeMillis() - enableTime <= 300000L) {
                        url = switchToBackupDomain(url);
                    } else {
                        LocalStorageMain.getInstance(context).putLong("backup_domain_pay_youxin998_enable_time", 0);
                    }
                }
                return url;
            } else {
                return resolveUrl();
            }
        }
    }

    /**
     * Only tests whether a timestamp is set, not how old it is; the age is checked in buildUrl. A
     * URL that matches none of the six hosts gives false.
     */
    private boolean isBackupDomainEnabled() {
        if (resolveUrl().contains("http://api.main-one.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_api_19meng_enable_time", 0) > 0;
        } else if (resolveUrl().contains("http://passport.main-two.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_passport_910app_enable_time", 0) > 0;
        } else if (resolveUrl().contains("http://pay.main-two.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_PAY_910APP_enable_time", 0) > 0;
        } else if (resolveUrl().contains("http://api.alt-one.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_api_youxin998_enable_time", 0) > 0;
        } else if (resolveUrl().contains("http://passport.alt-one.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_passport_youxin998_enable_time", 0) > 0;
        } else if (resolveUrl().contains("http://pay.alt-one.example")) {
            return LocalStorageMain.getInstance(context).getLong("backup_domain_pay_youxin998_enable_time", 0) > 0;
        }
        return false;
    }

    /**
     * Stores the current time in milliseconds under the key of the matched host; URLs on other
     * hosts leave storage untouched.
     */
    private void markBackupDomainEnabled() {
        if (resolveUrl().contains("http://api.main-one.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_api_19meng_enable_time", System.currentTimeMillis());
        } else if (resolveUrl().contains("http://passport.main-two.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_passport_910app_enable_time", System.currentTimeMillis());
        } else if (resolveUrl().contains("http://pay.main-two.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_PAY_910APP_enable_time", System.currentTimeMillis());
        } else if (resolveUrl().contains("http://api.alt-one.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_api_youxin998_enable_time", System.currentTimeMillis());
        } else if (resolveUrl().contains("http://passport.alt-one.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_passport_youxin998_enable_time", System.currentTimeMillis());
        } else if (resolveUrl().contains("http://pay.alt-one.example")) {
            LocalStorageMain.getInstance(context).putLong("backup_domain_pay_youxin998_enable_time", System.currentTimeMillis());
        }
    }

    /**
     * String.replace swaps every occurrence of the matched host. A URL outside the six known hosts
     * yields an empty string.
     */
    private String switchToBackupDomain(String originalUrl) {
        String switchedUrl;
        if (originalUrl.contains("http://api.main-one.example")) {
            switchedUrl = originalUrl.replace("http://api.main-one.example", "http://api.backup-one.example");
        } else if (originalUrl.contains("http://passport.main-two.example")) {
            switchedUrl = originalUrl.replace("http://passport.main-two.example", "http://passport.backup-one.example");
        } else if (originalUrl.contains("http://pay.main-two.example")) {
            switchedUrl = originalUrl.replace("http://pay.main-two.example", "http://pay.backup-one.example");
        } else if (originalUrl.contains("http://api.alt-one.example")) {
            switchedUrl = originalUrl.replace("http://api.alt-one.example", "http://api.alt-backup.example");
        } else if (originalUrl.contains("http://passport.alt-one.example")) {
            switchedUrl = originalUrl.replace("http://passport.alt-one.example", "http://passport.alt-backup.example");
        } else if (originalUrl.contains("http://pay.alt-one.example")) {
            switchedUrl = originalUrl.replace("http://pay.alt-one.example", "http://pay.alt-backup.example");
        } else {
            switchedUrl = "";
        }
        return switchedUrl;
    }

    /**
     * A stored "skd_model" of 2 maps the three primary hosts to the alternate set; any other
     * value, including the default 1, keeps getUrl as it is. All backup keys are chosen from this
     * resolved URL, so the mode also decides which group of timestamps is used.
     */
    private String resolveUrl() {
        String url = getUrl();
        int skdModel = LocalStorageMain.getInstance(context).getInt("skd_model", 1);
        if (skdModel == 2) {
            if (url.contains("http://api.main-one.example")) {
                return url.replace("http://api.main-one.example", "http://api.alt-one.example");
            } else if (url.contains("http://passport.main-two.example")) {
                return url.replace("http://passport.main-two.example", "http://passport.alt-one.example");
            } else if (url.contains("http://pay.main-two.example")) {
                return url.replace("http://pay.main-two.example", "http://pay.alt-one.example");
            }
        }
        return url;
    }

    abstract protected String getUrl();

    /**
     * Subclasses override this to make HttpTask use the CryptoUtils RsaAes pair instead of the
     * RandomKey pair.
     */
    protected boolean useNewAlgorithm() {
        return false;
    }

    /**
     * When this returns false, HttpTask passes the response through without decrypting it.
     */
    protected boolean needDecrypt() {
        return true;
    }

    /**
     * For a subclass declared as extending BaseRequest with NullParams and ResponseResult, type
     * argument [1] is ResponseResult and Gson fills it from the JSON. When R is String, the type's
     * text ends in java.lang.String and the raw text is returned. A null input, or any reflection
     * or parse exception, returns null, which request treats as a parse failure.
     */
    public R response(String json) {
        if (json == null)
            return null;
        try {
            Type superClass = getClass().getGenericSuperclass();
            Type responseType = ((ParameterizedType) superClass).getActualTypeArguments()[1];
            Class<R> clazz = (Class<R>) responseType;
            if (responseType.toString().endsWith("java.lang.String")) {
                return clazz.cast(json);
            }
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When this returns false, HttpTask performs a GET and does not send or encrypt the body.
     */
    protected boolean isPostRequest() {
        return true;
    }

    public void setProgressTips(String progressTips) {
        this.progressTips = progressTips;
    }

    public void setShowProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
    }

    /**
     * Holds the code and message strings that Gson fills in when a subclass uses this as R.
     */
    public static class ResponseResult {
        public String code;
        public String message;
    }
}
